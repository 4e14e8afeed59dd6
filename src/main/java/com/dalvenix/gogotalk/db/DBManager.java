/*
 * A local SQLite store for a chat client. It holds areas, rooms, mottos, cached user profiles,
 * messages, friend and block lists, and a log of chat requests. SQLiteOpenHelper opens the file at
 * schema version 20: onCreate builds the tables, and onUpgrade drops and rebuilds all of them.
 * Area and motto lists are replaced wholesale, users are upserted by id, and messages carry a
 * status column in which 1 counts as unread and the read operations write 0. Time columns are
 * stored as text in the "yyyy-MM-dd HH:mm:ss" form and later parsed back or compared with SQLite
 * julianday.
 */
package com.dalvenix.gogotalk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvenix.gogotalk.data.AreaInfo;
import com.dalvenix.gogotalk.data.MessageInfo;
import com.dalvenix.gogotalk.data.RecentMessageInfo;
import com.dalvenix.gogotalk.data.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DBManager extends SQLiteOpenHelper {

    Context m_context;

    public DBManager(Context context) {
        // Raising the version number makes SQLiteOpenHelper call onUpgrade on existing installs,
        // which discards every locally stored row, including message history and friend and block
        // lists.
        super(context, "sometalk.db", null, 20);
        m_context = context;
    }

    /**
     * SQLiteOpenHelper runs this once, when the file has no schema yet. tb_areas, tb_rooms and
     * tb_users declare no primary key, so the database itself accepts duplicate ids; saveUserInfo
     * avoids duplicate users by looking the id up first.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "";

        sql = "CREATE TABLE tb_areas (fd_id INTEGER, fd_name TEXT);";
        db.execSQL(sql);

        sql = "CREATE TABLE tb_rooms (fd_id INTEGER, fd_area_id INTEGER, fd_name TEXT);";
        db.execSQL(sql);

        sql = "CREATE TABLE tb_mottos (fd_id INTEGER PRIMARY KEY AUTOINCREMENT, fd_name TEXT);";
        db.execSQL(sql);

        sql = "CREATE TABLE tb_users (fd_id INTEGER, fd_nickname TEXT, fd_sex INTEGER, fd_age INTEGER, fd_motto TEXT, fd_latitude FLOAT, fd_longitude FLOAT, fd_distance FLOAT, fd_profile_check INTEGER, fd_status INTEGER, fd_photo TEXT);";
        db.execSQL(sql);

        // AUTOINCREMENT makes fd_id grow with insertion order, and getRecentMessages relies on
        // MAX(fd_id) being the newest message per peer. fd_status holds a MessageStatus ordinal.
        sql = "CREATE TABLE tb_messages (fd_id INTEGER PRIMARY KEY AUTOINCREMENT, fd_peer_user_id INTEGER, fd_is_sent INTEGER, fd_message TEXT, fd_is_image INTEGER, fd_time TEXT, fd_status INTEGER);";
        db.execSQL(sql);

        sql = "CREATE TABLE tb_friends (fd_id INTEGER PRIMARY KEY AUTOINCREMENT, fd_user_id INTEGER);";
        db.execSQL(sql);

        sql = "CREATE TABLE tb_block_users (fd_id INTEGER PRIMARY KEY AUTOINCREMENT, fd_user_id INTEGER);";
        db.execSQL(sql);

        // fd_type separates the two kinds of history row: isFirstAcceptOfToday queries type 0 and
        // isFirstRequestOfToday queries type 1.
        sql = "CREATE TABLE tb_chat_request_history (fd_id INTEGER PRIMARY KEY AUTOINCREMENT, fd_peer_user_id INTEGER, fd_type INTEGER, fd_time TEXT);";
        db.execSQL(sql);
    }

    /**
     * oldVersion and newVersion are not consulted, so every upgrade path is the same full wipe
     * followed by onCreate. IF EXISTS keeps the drops from failing when a table is absent in the
     * old schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "";

        sql = "DROP TABLE IF EXISTS tb_areas;";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS tb_rooms;";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS tb_mottos;";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS tb_users;";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS tb_messages;";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS tb_friends";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS tb_block_users;";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS tb_chat_request_history";
        db.execSQL(sql);

        onCreate(db);
    }

    /**
     * Clears the table and then inserts one row per entry, so an empty list leaves no areas, and a
     * null list throws at the loop after the delete has already run.
     */
    public void setAreas(ArrayList<AreaInfo> p_lstAreas) {
        SQLiteDatabase db = getWritableDatabase();

        String sql = "DELETE FROM tb_areas;";
        db.execSQL(sql);

        for (AreaInfo areaInfo : p_lstAreas) {
            ContentValues contentValues = new ContentValues();

            contentValues.put("fd_id", areaInfo.AreaId);
            contentValues.put("fd_name", areaInfo.Name);
            db.insert("tb_areas", null, contentValues);
        }
    }

    /**
     * Mottos are reinserted in list order. AUTOINCREMENT ids keep rising across deletes, so
     * getMottos, which orders by fd_id, returns them in the order given here.
     */
    public void setMottos(ArrayList<String> p_lstMottos) {
        SQLiteDatabase db = getWritableDatabase();

        String sql = "DELETE FROM tb_mottos;";
        db.execSQL(sql);

        for (String motto : p_lstMottos) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("fd_name", motto);
            db.insert("tb_mottos", "", contentValues);
        }
    }

    /**
     * The query has no ORDER BY, so the list follows SQLite's row order rather than a defined
     * sort. An empty table gives an empty list.
     */
    public ArrayList<AreaInfo> getAreas() {
        ArrayList<AreaInfo> lstAreas = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();

        String sql = "SELECT fd_id, fd_name FROM tb_areas;";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                AreaInfo areaInfo = new AreaInfo();

                areaInfo.AreaId = cursor.getInt(0);
                areaInfo.Name = cursor.getString(1);
                lstAreas.add(areaInfo);
            }
            cursor.close();
        }

        return lstAreas;
    }

    /**
     * MIN over an empty table still returns one row holding NULL, which Android's getInt reads as
     * 0. The result is therefore 0 when no areas exist, and for example 3 when the stored ids are
     * 3, 7 and 12.
     */
    public int getAreaMinId() {
        int nAreaId = 0;

        SQLiteDatabase db = getReadableDatabase();

        String sql = "SELECT MIN(fd_id) FROM tb_areas;";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                nAreaId = cursor.getInt(0);
            }
            cursor.close();
        }

        return nAreaId;
    }

    public ArrayList<String> getMottos() {
        ArrayList<String> lstMottos = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();

        String sql = "SELECT fd_name FROM tb_mottos ORDER BY fd_id ASC;";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                lstMottos.add(cursor.getString(0));
            }
            cursor.close();
        }

        return lstMottos;
    }

    /**
     * Updates the stored user if present, otherwise inserts it.
     */
    public boolean saveUserInfo(UserInfo p_userInfo) {
        // Looks up the row on the readable handle first, then picks update or insert; the method
        // returns true on both paths.
        boolean bExistUser = false;
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM tb_users WHERE fd_id = " + p_userInfo.UserId, null);
        if (cursor != null && cursor.moveToNext()) {
            bExistUser = true;
        }
        if (cursor != null) {
            cursor.close();
        }

        SQLiteDatabase db = getWritableDatabase();

        // The update leaves fd_id out because it is the match key. The insert path writes the same
        // fields plus the id.
        if (bExistUser) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("fd_nickname", p_userInfo.NickName);
            contentValues.put("fd_sex", p_userInfo.Sex);
            contentValues.put("fd_age", p_userInfo.Age);
            contentValues.put("fd_motto", p_userInfo.Motto);
            contentValues.put("fd_latitude", p_userInfo.Latitude);
            contentValues.put("fd_longitude", p_userInfo.Longitude);
            contentValues.put("fd_distance", p_userInfo.Distance);
            contentValues.put("fd_profile_check", p_userInfo.ProfileCheckStatus);
            contentValues.put("fd_status", p_userInfo.UserStatus);
            contentValues.put("fd_photo", p_userInfo.PhotoURL);
            db.update("tb_users", contentValues, "fd_id=?",
                    new String[] {String.valueOf(p_userInfo.UserId)});
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("fd_id", p_userInfo.UserId);
            contentValues.put("fd_nickname", p_userInfo.NickName);
            contentValues.put("fd_sex", p_userInfo.Sex);
            contentValues.put("fd_age", p_userInfo.Age);
            contentValues.put("fd_motto", p_userInfo.Motto);
            contentValues.put("fd_latitude", p_userInfo.Latitude);
            contentValues.put("fd_longitude", p_userInfo.Longitude);
            contentValues.put("fd_distance", p_userInfo.Distance);
            contentValues.put("fd_profile_check", p_userInfo.ProfileCheckStatus);
            contentValues.put("fd_status", p_userInfo.UserStatus);
            contentValues.put("fd_photo", p_userInfo.PhotoURL);
            db.insert("tb_users", null, contentValues);
        }

        return true;
    }

    /**
     * Uses the same id lookup as the first step of saveUserInfo, without writing anything.
     */
    public boolean isExistUser(UserInfo p_userInfo) {
        boolean bExistUser = false;
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM tb_users WHERE fd_id = " + p_userInfo.UserId, null);
        if (cursor != null && cursor.moveToNext()) {
            bExistUser = true;
        }
        if (cursor != null) {
            cursor.close();
        }

        return bExistUser;
    }

    /**
     * Text messages may end in an underscore followed by digits. Those digits are split off and
     * used as the stored time. For example, "hi_5000" is stored as "hi" with a time 5000 ms after
     * the epoch. "a_b" and "a_" fail to parse, so the full text is kept and the current time is
     * used. Image messages skip this parsing, so underscores in them are kept.
     */
    public void insertMessage(UserInfo p_peerUserInfo, boolean p_bIsSent, String p_strMessage, boolean p_bIsImage, int p_nStatus) {
        // Text messages may carry a "_<millis>" suffix that gives the message time.
        Long lSuffixTime = null;
        if (!p_bIsImage) {
            int nSeparator = p_strMessage.lastIndexOf('_');
            if (nSeparator >= 0) {
                try {
                    lSuffixTime = Long.parseLong(p_strMessage.substring(nSeparator + 1));
                    // The message is trimmed only after the parse succeeds. On a
                    // NumberFormatException the catch leaves p_strMessage intact.
                    p_strMessage = p_strMessage.substring(0, nSeparator);
                } catch (NumberFormatException e) {
                    lSuffixTime = null;
                }
            }
        }

        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("fd_peer_user_id", p_peerUserInfo.UserId);
        contentValues.put("fd_is_sent", p_bIsSent ? 1 : 0);
        contentValues.put("fd_message", p_strMessage);
        contentValues.put("fd_is_image", p_bIsImage ? 1 : 0);
        if (lSuffixTime != null) {
            long lTimeStamp = lSuffixTime;
            // The pattern produces only digits and separators, and the formatter uses the device's
            // default time zone. That local form is what the julianday comparisons and the
            // readers' parse calls expect.
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            Date date = new Date(lTimeStamp);
            System.out.println(sdfNow.format(date));
            contentValues.put("fd_time", sdfNow.format(date));
        } else {
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            contentValues.put("fd_time", sdfNow.format(new Date()));
        }
        contentValues.put("fd_status", p_nStatus);

        db.insert("tb_messages", null, contentValues);
    }
    /**
     * Stores the enum ordinal, and the readers map it back with values()[...]. Reordering
     * MessageStatus constants would therefore change the meaning of rows already saved.
     */
    public void insertMessage(MessageInfo p_messageInfo) {
        insertMessage(p_messageInfo.PeerUser, p_messageInfo.IsSent, p_messageInfo.Message, p_messageInfo.IsImage, p_messageInfo.Status.ordinal());
    }

    /**
     * Returns the latest message per peer user, optionally limited to friends.
     */
    public ArrayList<RecentMessageInfo> getRecentMessages(boolean p_bFriendToggled) {
        ArrayList<RecentMessageInfo> lstRecentMessages = new ArrayList<>();

        String sql = "";
        SQLiteDatabase db = getReadableDatabase();

        // Both branches group messages by peer and take MAX(fd_id) as that conversation's newest
        // message. Because of the MAX aggregate, SQLite takes the bare tb_messages.fd_id in ORDER
        // BY from the max row, so conversations come out newest first. The inner join with
        // tb_users drops peers that have no cached profile. The friend branch adds a second inner
        // join that keeps only peers listed in tb_friends.
        if(p_bFriendToggled){
            // The correlated subquery counts that peer's messages with status 1. It runs per user
            // rather than per joined row, so the friend join does not inflate it.
            sql = "SELECT MAX(tb_messages.fd_id) AS message_id, tb_users.fd_id AS user_id, tb_users.fd_nickname AS user_nickname, tb_users.fd_sex AS user_sex, tb_users.fd_age AS user_age, tb_users.fd_motto AS user_motto, tb_users.fd_latitude AS user_latitude, tb_users.fd_longitude AS user_longitude, tb_users.fd_distance AS user_distance, tb_users.fd_profile_check AS user_profile_check, tb_users.fd_status AS status, tb_users.fd_photo AS user_photo, (SELECT COUNT(*) AS unread_number FROM tb_messages WHERE tb_messages.fd_peer_user_id = tb_users.fd_id AND tb_messages.fd_status = 1) FROM tb_messages JOIN tb_users ON tb_messages.fd_peer_user_id = tb_users.fd_id ";
            sql += "JOIN tb_friends ON tb_users.fd_id = tb_friends.fd_user_id ";
            sql += "GROUP BY tb_messages.fd_peer_user_id ORDER BY tb_messages.fd_id desc;";
        }else{
            sql = "SELECT MAX(tb_messages.fd_id) AS message_id, tb_users.fd_id AS user_id, tb_users.fd_nickname AS user_nickname, tb_users.fd_sex AS user_sex, tb_users.fd_age AS user_age, tb_users.fd_motto AS user_motto, tb_users.fd_latitude AS user_latitude, tb_users.fd_longitude AS user_longitude, tb_users.fd_distance AS user_distance, tb_users.fd_profile_check AS user_profile_check, tb_users.fd_status AS status, tb_users.fd_photo AS user_photo, (SELECT COUNT(*) AS unread_number FROM tb_messages WHERE tb_messages.fd_peer_user_id = tb_users.fd_id AND tb_messages.fd_status = 1) FROM tb_messages JOIN tb_users ON tb_messages.fd_peer_user_id = tb_users.fd_id ";
            sql += "GROUP BY tb_messages.fd_peer_user_id ORDER BY tb_messages.fd_id desc;";
        }

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // RecentMessage
                RecentMessageInfo recentMessageInfo = new RecentMessageInfo();
                // Message
                MessageInfo messageInfo = new MessageInfo();

                // message id
                int nMessageId = cursor.getInt(0);

                UserInfo userInfo = new UserInfo();
                userInfo.UserId = cursor.getInt(1);
                userInfo.NickName = cursor.getString(2);
                userInfo.Sex = cursor.getInt(3);
                userInfo.Age = cursor.getInt(4);
                userInfo.Motto = cursor.getString(5);
                userInfo.Latitude = cursor.getFloat(6);
                userInfo.Longitude = cursor.getFloat(7);
                userInfo.Distance = cursor.getFloat(8);
                userInfo.ProfileCheckStatus = cursor.getInt(9);
                userInfo.UserStatus = cursor.getInt(10);
                userInfo.PhotoURL = cursor.getString(11);
                messageInfo.PeerUser = userInfo;
                
                int unReadNumber = cursor.getInt(12);
                recentMessageInfo.UnreadNumber = unReadNumber;

                // The grouped row only carries the message id, so a second query per conversation
                // fetches that message's body, flags, time and status. If it returns no row,
                // messageInfo keeps its default field values.
                String subSql = "SELECT fd_is_sent, fd_message, fd_is_image, fd_time, fd_status FROM tb_messages WHERE fd_id = " + nMessageId;
                Cursor subCursor = db.rawQuery(subSql, null);

                if (subCursor.moveToNext()) {
                    messageInfo.IsSent = (subCursor.getInt(0) == 1) ? true : false;
                    messageInfo.Message = subCursor.getString(1);
                    messageInfo.IsImage = (subCursor.getInt(2) == 1) ? true : false;

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        // An unparsable or missing time falls back to the current moment rather
                        // than failing the whole list.
                        messageInfo.Time = dateFormat.parse(subCursor.getString(3));
                    } catch (ParseException e) {
                        messageInfo.Time = new Date();
                    }

                    // A stored status outside the enum's range throws
                    // ArrayIndexOutOfBoundsException here.
                    messageInfo.Status = MessageInfo.MessageStatus.values()[subCursor.getInt(4)];
                }

                recentMessageInfo.MessageInfo = messageInfo;

                lstRecentMessages.add(recentMessageInfo);

                subCursor.close();
            }
            cursor.close();
        }

        return lstRecentMessages;
    }

    /**
     * Newest block entries come first because block rows are ordered by their AUTOINCREMENT id
     * descending. Blocked ids without a tb_users row are left out by the inner join.
     */
    public ArrayList<UserInfo> getBlockUsers (){
        ArrayList<UserInfo> lstBlockUsers = new ArrayList<>();

        String sql = "";
        SQLiteDatabase db = getReadableDatabase();

        sql = "SELECT tb_users.fd_id AS user_id, tb_users.fd_nickname AS user_nickname, tb_users.fd_sex AS user_sex, tb_users.fd_age AS user_age, tb_users.fd_motto AS user_motto, tb_users.fd_latitude AS user_latitude, tb_users.fd_longitude AS user_longitude, tb_users.fd_distance AS user_distance, tb_users.fd_profile_check AS user_profile_check, tb_users.fd_status AS status, tb_users.fd_photo AS user_photo FROM tb_block_users JOIN tb_users ON tb_block_users.fd_user_id = tb_users.fd_id ORDER BY tb_block_users.fd_id desc;";

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                UserInfo userInfo = new UserInfo();
                userInfo.UserId = cursor.getInt(0);
                userInfo.NickName = cursor.getString(1);
                userInfo.Sex = cursor.getInt(2);
                userInfo.Age = cursor.getInt(3);
                userInfo.Motto = cursor.getString(4);
                userInfo.Latitude = cursor.getFloat(5);
                userInfo.Longitude = cursor.getFloat(6);
                userInfo.Distance = cursor.getFloat(7);
                userInfo.ProfileCheckStatus = cursor.getInt(8);
                userInfo.UserStatus = cursor.getInt(9);
                userInfo.PhotoURL = cursor.getString(10);
                lstBlockUsers.add(userInfo);
            }
            cursor.close();
        }
        return lstBlockUsers;
    }

    /**
     * SELECT * is read by position, so this depends on onCreate's column order: 0 id, 1 peer, 2
     * is_sent, 3 message, 4 is_image, 5 time, 6 status. No ORDER BY is given. The passed peer
     * object is shared by every returned message instead of being read from tb_users.
     */
    public ArrayList<MessageInfo> getMessagesWithUser(UserInfo p_peerUserInfo) {
        ArrayList<MessageInfo> lstMessages = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();

        String sql = "SELECT * FROM tb_messages WHERE fd_peer_user_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(p_peerUserInfo.UserId)});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.PeerUser = p_peerUserInfo;

                messageInfo.MessageId = cursor.getInt(0);
                messageInfo.IsSent = (cursor.getInt(2) == 1)?true:false;
                messageInfo.Message = cursor.getString(3);
                messageInfo.IsImage = (cursor.getInt(4) == 1)?true:false;
                SimpleDateFormat sdfNow = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
                try {
                    messageInfo.Time = sdfNow.parse(cursor.getString(5));
                } catch (Exception e) {
                    messageInfo.Time = new Date();
                }
                messageInfo.Status = MessageInfo.MessageStatus.values()[cursor.getInt(6)];

                lstMessages.add(messageInfo);
            }
            cursor.close();
        }

        return lstMessages;
    }

    /**
     * Counts status-1 messages across all peers, including peers with no cached profile, so it can
     * exceed the sum of the per-conversation counts in getRecentMessages.
     */
    public int getUnreadMessageNumber() {
        int nMessageNumber = 0;
        String sql = "SELECT COUNT(*) FROM tb_messages WHERE fd_status = 1;";
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            if(cursor.moveToNext()) {
                nMessageNumber = cursor.getInt(0);
            }
            cursor.close();
        }

        return nMessageNumber;
    }

    /**
     * Removes all messages except those with friends.
     */
    public void removeAllMessages() {
        // Messages with any peer listed in tb_friends survive. When tb_friends is empty, the
        // condition matches every row and all messages are deleted.
        String sql = "fd_peer_user_id NOT IN (SELECT fd_user_id FROM tb_friends)";
        getWritableDatabase().delete("tb_messages", sql, null);
    }

    /**
     * Unlike removeAllMessages, this also deletes the conversation with a friend.
     */
    public void removeAllMessagesWithUser(UserInfo p_peerUserInfo) {
        getWritableDatabase().delete("tb_messages", "fd_peer_user_id = ?", new String[] {String.valueOf(p_peerUserInfo.UserId)});
    }

    /**
     * Only rows with status 1 change to 0; messages with any other status are left as they are.
     */
    public void readAllMessages() {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("fd_status", 0);
        db.update("tb_messages", contentValues, "fd_status=?",
                new String[] {"1"});
    }

    public void readAllMessagesWithUser(UserInfo p_peerUserInfo) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("fd_status", 0);
        db.update("tb_messages", contentValues, "fd_status=? AND fd_peer_user_id = ?",
                new String[] {"1", String.valueOf(p_peerUserInfo.UserId)});
    }

    /**
     * Nothing checks for an existing row, so repeated calls add duplicate rows. removeFriend
     * deletes every matching row, so one call still clears them all, and isFriend only needs any
     * match.
     */
    public void addFriend(UserInfo p_peerUserInfo) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("fd_user_id", p_peerUserInfo.UserId);
        db.insert("tb_friends", null, contentValues);
    }

    public void removeFriend(UserInfo p_peerUserInfo) {
        getWritableDatabase().delete("tb_friends", "fd_user_id=?", new String[] {String.valueOf(p_peerUserInfo.UserId)});
    }

    /**
     * The empty group, having and order strings are passed as arguments, and the result is true as
     * soon as one matching row exists.
     */
    public boolean isFriend(UserInfo p_peerUserInfo) {
        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.query("tb_friends", new String[] {"fd_id"}, "fd_user_id=?",
                new String[] {String.valueOf(p_peerUserInfo.UserId)}, "", "", "");
        if (c == null) {
            return false;
        }

        boolean bFound = c.moveToNext();
        c.close();
        return bFound;
    }

    /**
     * Like addFriend, this inserts without a duplicate check; removeBlockUser deletes all rows for
     * the id.
     */
    public void addBlockUser(UserInfo p_peerUserInfo) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("fd_user_id", p_peerUserInfo.UserId);
        db.insert("tb_block_users", null, contentValues);
    }

    public void removeBlockUser(UserInfo p_peerUserInfo) {
        getWritableDatabase().delete("tb_block_users", "fd_user_id=?", new String[] {String.valueOf(p_peerUserInfo.UserId)});
    }

    public boolean isBlockUser(UserInfo p_peerUserInfo) {
        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.query("tb_block_users", new String[] {"fd_id"}, "fd_user_id=?",
                new String[] {String.valueOf(p_peerUserInfo.UserId)}, "", "", "");
        if (c == null) {
            return false;
        }

        boolean bFound = c.moveToNext();
        c.close();
        return bFound;
    }

    /**
     * Same lookup as the UserInfo overload, for callers that hold only an id.
     */
    public boolean isBlockUser(int p_usr_id) {
        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.query("tb_block_users", new String[] {"fd_id"}, "fd_user_id=?",
                new String[] {String.valueOf(p_usr_id)}, "", "", "");
        if (c == null) {
            return false;
        }

        boolean bFound = c.moveToNext();
        c.close();
        return bFound;
    }

    /**
     * The time is written in the device's local time with no zone marker. That matches the
     * julianday('now', 'localtime') side of the one-day checks below.
     */
    public void   addChatRequestHistory(int p_nPeerUserId, int p_nType){
        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("fd_peer_user_id", p_nPeerUserId);
        contentValues.put("fd_type", p_nType);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        contentValues.put("fd_time", dateFormat.format(new Date()));
        db.insert("tb_chat_request_history", null, contentValues);
    }

    /**
     * True if no history entry of type 0 exists for this peer within the last day.
     */
    public boolean   isFirstAcceptOfToday(int p_nPeerUserId){
        String sql = "";
        SQLiteDatabase db = getReadableDatabase();

        sql += "SELECT * FROM ";
        sql += "tb_chat_request_history ";
        sql += "WHERE ";
        sql += "fd_peer_user_id = ? ";
        sql += "AND ";
        sql += "fd_type = 0 ";
        sql += "AND ";
        sql += "julianday('now', 'localtime') - julianday(fd_time) <= 1.0";

        Cursor result = db.rawQuery(sql, new String[] {String.valueOf(p_nPeerUserId)});

        boolean bFirst = !result.moveToNext();
        result.close();
        return bFirst;
    }

    /**
     * True if no history entry of type 1 exists for this peer within the last day.
     */
    public boolean   isFirstRequestOfToday(int p_nPeerUserId){
        String sql = "";
        SQLiteDatabase db = getReadableDatabase();

        sql += "SELECT * FROM ";
        sql += "tb_chat_request_history ";
        sql += "WHERE ";
        sql += "fd_peer_user_id = ? ";
        sql += "AND ";
        sql += "fd_type = 1 ";
        sql += "AND ";
        sql += "julianday('now', 'localtime') - julianday(fd_time) <= 1.0";

        Cursor result = db.rawQuery(sql, new String[] {String.valueOf(p_nPeerUserId)});

        boolean bFirst = !result.moveToNext();
        result.close();
        return bFirst;

    }
}
