package com.dalvenix.gogotalk.util.gifcacheview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanmera.io.DiskLruCache;
import com.lanmera.io.IoUtils;
import com.lanmera.io.Streams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds the single disk cache for downloaded GIF bytes. Entries are keyed by the URL's hash and
 * hold one value each.
 */
public class GifCacheManager
{
	private static GifCacheManager m_gifCacheManager = null;
	private DiskLruCache m_diskCache = null;
		
	/**
     * Initialize DiskLruCache.
     */
	private GifCacheManager(Context p_context, String p_strCacheFolderName, int p_nMaxCacheSize)    {
        File w_fdCacheDir = new File(p_context.getCacheDir(), p_strCacheFolderName);
        long w_lngCacheSize = p_nMaxCacheSize;

        // Open the disk cache in the given folder of the app's cache directory.
        try {
        	// App version 1 and one value per entry, so index 0 always holds the raw GIF bytes.
        	// The size limit is in bytes.
        	m_diskCache = DiskLruCache.open(w_fdCacheDir, 1, 1, w_lngCacheSize);
        } catch(IOException e) {
            e.printStackTrace();
        }
    }
	
	// GIF 캐쉬를 위한 디스크 매니저를 구한다. (캐쉬 폴더 이름, 캐쉬 용량) - 최초 한번 호출 요망
	public static GifCacheManager getGifCacheManager(Context p_context, String p_strCacheFolderName, int p_nMaxCacheSize)
	{
		// Only the first successful call's folder and size take effect. If opening fails, the
		// instance is dropped so a later call tries again.
		if (m_gifCacheManager == null)
		{
			// 디스크 캐쉬를 생성한다.
			m_gifCacheManager = new GifCacheManager(p_context, p_strCacheFolderName, p_nMaxCacheSize);
			
			// 디스크 캐쉬 생성에 실패했다면,
			if (m_gifCacheManager.m_diskCache == null)
				m_gifCacheManager = null;
		}
		
		return m_gifCacheManager;
	}
	
	// 디스크 캐쉬를 닫는다.
	public void closeCache()
	{
		if (m_diskCache != null)
		{
			IoUtils.closeQuietly(m_diskCache);
			m_diskCache = null;
		}
		if (m_gifCacheManager == this)
			m_gifCacheManager = null;
	}
	
	// 주어진 GIF URL 을 통해 GIF View 에 GIF 를 보여주고 캐쉬에 저장한다.
	public boolean showGifWithUrl(GifImageView p_givTarget, String p_strGifUrl)
	{
		// 사용할 수 없는 디스크 캐쉬라면,
		if (m_diskCache == null)
			return false;
		
		// GIF Cache 의 키 값을 구한다.
		byte[] w_barrGifData = null;
		// The key is the decimal text of the URL's hashCode, which may be negative, e.g.
		// "-1234567".
		final String w_strGifCacheKey = String.valueOf(p_strGifUrl.hashCode());
		try
		{
			DiskLruCache.Snapshot w_snapshot = m_diskCache.get(w_strGifCacheKey);
			if (w_snapshot != null)
			{
				InputStream w_iStream = w_snapshot.getInputStream(0);
				w_barrGifData = Streams.readFully(w_iStream);
				w_iStream.close();
				IoUtils.closeQuietly(w_snapshot);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		// Cached bytes go straight to the view, and its result says whether they decoded as a GIF.
		if (w_barrGifData != null)
		{
			// GIF 화면에 표시한다.
			return p_givTarget.showGifWithData(w_barrGifData);
		}
		else
		{
			// GIF URL 로부터 다운로드를 하여 GIF 를 표시하고, 결과를 받으면 캐쉬에 저장한다.
			p_givTarget.showGifWithUrl(p_strGifUrl, "잠시만 기다려 주세요", new Handler() {
				@Override
				public void handleMessage(Message msg)
				{
					// The view sends the downloaded bytes here as msg.obj. They are written to
					// value 0 and committed, then flushed so the entry survives a restart.
					byte[] w_barrGifData = (byte[])msg.obj;
					
					try
					{
						final DiskLruCache.Editor w_editorDiskCache = m_diskCache.edit(w_strGifCacheKey);
						try
						{
							final OutputStream w_oStream = w_editorDiskCache.newOutputStream(0);
							try
							{
								w_oStream.write(w_barrGifData);
							}
							finally
							{
								w_oStream.close();
							}
							w_editorDiskCache.commit();
						}
						catch (Exception e)
						{
							w_editorDiskCache.abort();
							throw e;
						}
						m_diskCache.flush();
					}
					catch (Exception e)  {
						e.printStackTrace();
					}
				}});
		}
		
		// On a cache miss, true only means the download was started.
		return true;
	}
}
