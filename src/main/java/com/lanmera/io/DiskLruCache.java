package com.lanmera.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A size-bounded cache of files in one directory. Each entry has a string key (no spaces or line
 * breaks) and valueCount values, each a file "key.index"; an edit writes "key.index.tmp" files
 * that commit renames into place.
 *
 * The directory's "journal" file records every change, one line each, after a header of the
 * format name, its version, the app version and valueCount:
 *   DIRTY key             an edit began
 *   CLEAN key len0 len1.. an edit was committed; the values' byte lengths
 *   REMOVE key            an edit was aborted, or the entry was evicted
 *   READ key              the entry was read (keeps it recently used)
 * open replays the journal, so committed entries survive a restart; an edit that was never
 * finished is thrown away. When the values' total size passes maxSize, the least recently used
 * entries are deleted. The journal is rewritten compactly once it holds many redundant lines.
 */
public final class DiskLruCache implements Closeable {

    private static final String JOURNAL_FILE = "journal";
    private static final String JOURNAL_FILE_TMP = "journal.tmp";
    private static final String MAGIC = "com.lanmera.io.DiskLruCache";
    private static final String VERSION = "1";
    private static final String CLEAN = "CLEAN";
    private static final String DIRTY = "DIRTY";
    private static final String REMOVE = "REMOVE";
    private static final String READ = "READ";
    private static final int REBUILD_THRESHOLD = 2000;

    private final File m_dir;
    private final File m_journalFile;
    private final int m_nAppVersion;
    private final int m_nValueCount;
    private final long m_lMaxSize;
    private long m_lSize = 0;
    private int m_nRedundantOps = 0;
    private Writer m_journal;
    /** Access order: the first entry is the least recently used. */
    private final LinkedHashMap<String, Entry> m_entries = new LinkedHashMap<String, Entry>(16, 0.75f, true);

    private DiskLruCache(File dir, int appVersion, int valueCount, long maxSize) {
        m_dir = dir;
        m_journalFile = new File(dir, JOURNAL_FILE);
        m_nAppVersion = appVersion;
        m_nValueCount = valueCount;
        m_lMaxSize = maxSize;
    }

    /**
     * Opens the cache in dir, creating it if needed. A journal written by another app version or
     * with another valueCount, or one that cannot be read, empties the cache.
     */
    public static DiskLruCache open(File dir, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0)
            throw new IllegalArgumentException("maxSize and valueCount must be positive");
        DiskLruCache cache = new DiskLruCache(dir, appVersion, valueCount, maxSize);
        if (cache.m_journalFile.exists()) {
            try {
                cache.readJournal();
                cache.m_journal = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(cache.m_journalFile, true), StandardCharsets.UTF_8));
                return cache;
            } catch (IOException e) {
                deleteContents(dir);
                cache = new DiskLruCache(dir, appVersion, valueCount, maxSize);
            }
        }
        dir.mkdirs();
        cache.rebuildJournal();
        return cache;
    }

    private void readJournal() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(m_journalFile), StandardCharsets.UTF_8));
        try {
            if (!MAGIC.equals(reader.readLine()) || !VERSION.equals(reader.readLine())
                    || !String.valueOf(m_nAppVersion).equals(reader.readLine())
                    || !String.valueOf(m_nValueCount).equals(reader.readLine())
                    || !"".equals(reader.readLine()))
                throw new IOException("unexpected journal header");
            int lines = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                readJournalLine(line);
                lines++;
            }
            m_nRedundantOps = lines - m_entries.size();
        } finally {
            IoUtils.closeQuietly(reader);
        }
        new File(m_dir, JOURNAL_FILE_TMP).delete();
        // Sum the committed entries; drop edits that never finished.
        for (Iterator<Entry> it = m_entries.values().iterator(); it.hasNext();) {
            Entry entry = it.next();
            if (entry.m_editor == null) {
                for (long length : entry.m_lengths)
                    m_lSize += length;
            } else {
                entry.m_editor = null;
                for (int i = 0; i < m_nValueCount; i++) {
                    entry.cleanFile(i).delete();
                    entry.dirtyFile(i).delete();
                }
                it.remove();
            }
        }
    }

    private void readJournalLine(String line) throws IOException {
        String[] parts = line.split(" ");
        if (parts.length < 2)
            throw new IOException("bad journal line: " + line);
        String key = parts[1];
        if (REMOVE.equals(parts[0]) && parts.length == 2) {
            m_entries.remove(key);
            return;
        }
        Entry entry = m_entries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            m_entries.put(key, entry);
        }
        if (CLEAN.equals(parts[0]) && parts.length == 2 + m_nValueCount) {
            entry.m_isReadable = true;
            entry.m_editor = null;
            try {
                for (int i = 0; i < m_nValueCount; i++)
                    entry.m_lengths[i] = Long.parseLong(parts[2 + i]);
            } catch (NumberFormatException e) {
                throw new IOException("bad journal line: " + line);
            }
        } else if (DIRTY.equals(parts[0]) && parts.length == 2) {
            entry.m_editor = new Editor(entry);
        } else if (!READ.equals(parts[0]) || parts.length != 2) {
            throw new IOException("bad journal line: " + line);
        }
    }

    /** Writes a journal holding only the current entries, then replaces the old one with it. */
    private synchronized void rebuildJournal() throws IOException {
        if (m_journal != null)
            m_journal.close();
        File tmp = new File(m_dir, JOURNAL_FILE_TMP);
        Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8));
        try {
            writer.write(MAGIC + "\n" + VERSION + "\n" + m_nAppVersion + "\n" + m_nValueCount + "\n\n");
            for (Entry entry : m_entries.values())
                writer.write(entry.m_editor != null ? DIRTY + " " + entry.m_key + "\n" : entry.cleanLine());
        } finally {
            writer.close();
        }
        if (!tmp.renameTo(m_journalFile))
            throw new IOException("cannot replace " + m_journalFile);
        m_nRedundantOps = 0;
        m_journal = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(m_journalFile, true), StandardCharsets.UTF_8));
    }

    /** The committed values of key, or null when there are none. Close the snapshot after use. */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        Entry entry = m_entries.get(key);
        if (entry == null || !entry.m_isReadable)
            return null;
        InputStream[] ins = new InputStream[m_nValueCount];
        try {
            for (int i = 0; i < m_nValueCount; i++)
                ins[i] = new FileInputStream(entry.cleanFile(i));
        } catch (FileNotFoundException e) {
            // A value file was deleted behind the cache's back.
            for (InputStream in : ins)
                IoUtils.closeQuietly(in);
            return null;
        }
        journalLine(READ + " " + key + "\n");
        return new Snapshot(ins);
    }

    /** An editor for key, or null when another edit of key is still open. */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        Entry entry = m_entries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            m_entries.put(key, entry);
        } else if (entry.m_editor != null) {
            return null;
        }
        entry.m_editor = new Editor(entry);
        m_journal.write(DIRTY + " " + key + "\n");
        m_journal.flush();
        return entry.m_editor;
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        Entry entry = editor.m_entry;
        if (entry.m_editor != editor)
            throw new IllegalStateException("edit already finished");
        for (OutputStream out : editor.m_outs)
            IoUtils.closeQuietly(out);
        // A new entry needs every value written.
        for (int i = 0; success && !entry.m_isReadable && i < m_nValueCount; i++)
            success = entry.dirtyFile(i).exists();
        for (int i = 0; i < m_nValueCount; i++) {
            File dirty = entry.dirtyFile(i);
            if (success && dirty.exists()) {
                File clean = entry.cleanFile(i);
                clean.delete();
                if (!dirty.renameTo(clean))
                    throw new IOException("cannot commit " + clean);
                m_lSize += clean.length() - entry.m_lengths[i];
                entry.m_lengths[i] = clean.length();
            } else {
                dirty.delete();
            }
        }
        entry.m_editor = null;
        if (entry.m_isReadable || success) {
            entry.m_isReadable = true;
            journalLine(entry.cleanLine());
        } else {
            m_entries.remove(entry.m_key);
            journalLine(REMOVE + " " + entry.m_key + "\n");
        }
        m_journal.flush();
        trimToSize();
    }

    /** Appends one line to the journal, rewriting the journal when it has grown too redundant. */
    private void journalLine(String line) throws IOException {
        m_nRedundantOps++;
        m_journal.write(line);
        if (m_nRedundantOps >= REBUILD_THRESHOLD && m_nRedundantOps >= m_entries.size())
            rebuildJournal();
    }

    /** Deletes least recently used entries (skipping ones being edited) until under maxSize. */
    private void trimToSize() throws IOException {
        ArrayList<Entry> evicted = new ArrayList<Entry>();
        long size = m_lSize;
        for (Entry entry : m_entries.values()) {
            if (size <= m_lMaxSize)
                break;
            if (entry.m_editor != null)
                continue;
            for (long length : entry.m_lengths)
                size -= length;
            evicted.add(entry);
        }
        for (Entry entry : evicted) {
            for (int i = 0; i < m_nValueCount; i++)
                entry.cleanFile(i).delete();
            m_entries.remove(entry.m_key);
            journalLine(REMOVE + " " + entry.m_key + "\n");
        }
        m_lSize = size;
    }

    /** Evicts down to maxSize and writes the journal out. */
    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
        m_journal.flush();
    }

    /** Aborts open edits, evicts down to maxSize and closes the journal. */
    @Override
    public synchronized void close() throws IOException {
        if (m_journal == null)
            return;
        for (Entry entry : new ArrayList<Entry>(m_entries.values())) {
            if (entry.m_editor != null)
                completeEdit(entry.m_editor, false);
        }
        trimToSize();
        m_journal.close();
        m_journal = null;
    }

    private void checkNotClosed() {
        if (m_journal == null)
            throw new IllegalStateException("cache is closed");
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory())
                deleteContents(file);
            file.delete();
        }
    }

    /** The values of one entry as read by get. */
    public final class Snapshot implements Closeable {
        private final InputStream[] m_ins;

        private Snapshot(InputStream[] ins) {
            m_ins = ins;
        }

        public InputStream getInputStream(int index) {
            return m_ins[index];
        }

        @Override
        public void close() {
            for (InputStream in : m_ins)
                IoUtils.closeQuietly(in);
        }
    }

    /** Writes new values of one entry; nothing is visible to get until commit. */
    public final class Editor {
        private final Entry m_entry;
        private final OutputStream[] m_outs;

        private Editor(Entry entry) {
            m_entry = entry;
            m_outs = new OutputStream[m_nValueCount];
        }

        /**
         * A stream that replaces value index. commit and abort close it, so the caller need not;
         * a later call for the same index starts that value over.
         */
        public OutputStream newOutputStream(int index) throws IOException {
            synchronized (DiskLruCache.this) {
                if (m_entry.m_editor != this)
                    throw new IllegalStateException("edit already finished");
                IoUtils.closeQuietly(m_outs[index]);
                File dirty = m_entry.dirtyFile(index);
                try {
                    m_outs[index] = new FileOutputStream(dirty);
                } catch (FileNotFoundException e) {
                    // The cache directory was removed meanwhile.
                    m_dir.mkdirs();
                    m_outs[index] = new FileOutputStream(dirty);
                }
                return m_outs[index];
            }
        }

        public void commit() throws IOException {
            completeEdit(this, true);
        }

        public void abort() throws IOException {
            completeEdit(this, false);
        }
    }

    private final class Entry {
        private final String m_key;
        private final long[] m_lengths;
        private boolean m_isReadable;
        private Editor m_editor;

        private Entry(String key) {
            m_key = key;
            m_lengths = new long[m_nValueCount];
        }

        File cleanFile(int i) {
            return new File(m_dir, m_key + "." + i);
        }

        File dirtyFile(int i) {
            return new File(m_dir, m_key + "." + i + ".tmp");
        }

        String cleanLine() {
            StringBuilder line = new StringBuilder(CLEAN).append(' ').append(m_key);
            for (long length : m_lengths)
                line.append(' ').append(length);
            return line.append('\n').toString();
        }
    }
}
