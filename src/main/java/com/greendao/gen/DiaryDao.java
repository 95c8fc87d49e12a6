/*
 * Maps Diary objects to rows of the DIARY table and back for greenDAO. The columns keep one fixed
 * order (key, title, content, date, timestamp), and the Properties ordinals, the CREATE statement,
 * the bind indexes 1 to 5 and the cursor offsets 0 to 4 all follow it. Changing one of them means
 * changing all of them. A null key lets SQLite assign the next id, which updateKeyAfterInsert then
 * writes back into the entity.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bririlix.pasar.db.Diary;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DIARY".
 */
public class DiaryDao extends AbstractDao<Diary, Long> {

    public static final String TABLENAME = "DIARY";

    /**
     * Properties of entity Diary; read by DaoConfig.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark DIARY_ID as the primary key. The Long type allows null
         * before insert.
         */
        public final static Property DiaryId = new Property(0, Long.class, "diaryId", true, "DIARY_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Date = new Property(3, String.class, "date", false, "DATE");
        /**
         * Primitive long, hence NOT NULL in the table and bindLong without a null check.
         */
        public final static Property Timestamp = new Property(4, long.class, "timestamp", false, "TIMESTAMP");
    }

    public DiaryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // DevOpenHelper passes false, so creating over an existing table raises an SQL error
        // instead of passing silently.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DIARY\" (" +
                "\"DIARY_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"TITLE\" TEXT," +
                "\"CONTENT\" TEXT," +
                "\"DATE\" TEXT," +
                "\"TIMESTAMP\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DIARY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Diary entity) {
        // The statement is reused, and a null field skips binding, so without clearing it would
        // keep the previous row's value.
        stmt.clearBindings();
        Long diaryId = entity.getDiaryId();
        // A new entity leaves this parameter NULL, so AUTOINCREMENT assigns the id.
        if (diaryId != null) {
            stmt.bindLong(1, diaryId);
        }
        bindText(stmt, 2, entity.getTitle());
        bindText(stmt, 3, entity.getContent());
        bindText(stmt, 4, entity.getDate());
        stmt.bindLong(5, entity.getTimestamp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Diary entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * A null value stays unbound and so reads as NULL after clearBindings, because bindString
     * rejects null.
     */
    private static void bindText(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column maps to null rather than to the 0 that getLong would give.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Diary readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so columns from a join may
        // come before them.
        return new Diary(readKey(cursor, offset), cursor.getString(offset + 1), cursor.getString(offset + 2),
                cursor.getString(offset + 3), cursor.getLong(offset + 4));
    }

    @Override
    public void readEntity(Cursor cursor, Diary entity, int offset) {
        entity.setDiaryId(readKey(cursor, offset));
        entity.setTitle(cursor.getString(offset + 1));
        entity.setContent(cursor.getString(offset + 2));
        entity.setDate(cursor.getString(offset + 3));
        entity.setTimestamp(cursor.getLong(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(Diary entity, long rowId) {
        // The rowId from SQLite becomes the entity's key, so a saved Diary can later be updated or
        // deleted through it.
        entity.setDiaryId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Diary entity) {
        return entity != null ? entity.getDiaryId() : null;
    }

    @Override
    public boolean hasKey(Diary entity) {
        return entity.getDiaryId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
