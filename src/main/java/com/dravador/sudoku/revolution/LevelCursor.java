/*
 * Writes Level entities into an ObjectBox store through native collect calls. The store creates
 * instances through Factory, one for each transaction and cursor handle. The property ids are read
 * once from LevelEntityInfo into static fields. put passes these ids with the entity's field
 * values, then writes the assigned id back into the entity.
 */
package com.dravador.sudoku.revolution;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class LevelCursor extends Cursor<Level> {
	
    /**
     * Lets the store build a LevelCursor for each transaction and native cursor handle it opens.
     */
    static final class Factory implements CursorFactory<Level> {
        @Override
		public Cursor<Level> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new LevelCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
	
    /**
     * Cached once at class load so each put avoids looking them up in LevelEntityInfo; the getter
     * reads the id field of a Level.
     */
    private static final LevelEntityInfo.LevelIdGetter ID_GETTER = LevelEntityInfo.idGetter;
    private static final int __ID_questionProperty = LevelEntityInfo.questionProperty.id;
    private static final int __ID_completedProperty = LevelEntityInfo.completedProperty.id;
    private static final int __ID_playingProperty = LevelEntityInfo.playingProperty.id;
    private static final int __ID_bestTimeProperty = LevelEntityInfo.bestTimeProperty.id;
    private static final int __ID_gameTimeProperty = LevelEntityInfo.gameTimeProperty.id;
    private static final int __ID_levelIdProperty = LevelEntityInfo.levelIdProperty.id;
    private static final int __ID_normalNumbersProperty = LevelEntityInfo.normalNumbersProperty.id;
    private static final int __ID_memoNumbersProperty = LevelEntityInfo.memoNumbersProperty.id;
    private static final int __ID_typeProperty = LevelEntityInfo.typeProperty.id;


    public LevelCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, LevelEntityInfo.INSTANCE, boxStore);
    }

    @Override
    public final long getId(Level entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(Level entity) {
        String question = entity.question;
        // A null string gets property id 0, which marks its slot unused, so the property is left
        // out of the put instead of being stored as null; the same applies to the three strings
        // below.
        int __id1 = question != null ? __ID_questionProperty : 0;
        String memoNumbers = entity.s_m;
        int __id2 = memoNumbers != null ? __ID_memoNumbersProperty : 0;
        String normalNumbers = entity.s_n;
        int __id3 = normalNumbers != null ? __ID_normalNumbersProperty : 0;
        String type = entity.type;
        int __id4 = type != null ? __ID_typeProperty : 0;

        // string properties go in first, the numeric ones complete the put
        collect400000(cursor, 0, 1, __id1, question, __id2, memoNumbers, __id3, normalNumbers, __id4, type);
        // Booleans go in as 1 or 0, and the trailing zero pairs fill the unused int, float and
        // double slots. An entity id of 0 asks the store to assign a new one.
        long __assignedId = collect313311(cursor, entity.id, 2, 0, null, 0, null, 0, null, 0, null, __ID_bestTimeProperty, entity.c_time, __ID_gameTimeProperty, entity.p_time, __ID_levelIdProperty, entity.level_id, __ID_completedProperty, entity.c ? 1 : 0, __ID_playingProperty, entity.p ? 1 : 0, 0, 0, 0, 0.0F, 0, 0.0D);

        // Writing the id back means a later put of the same object updates that record rather than
        // inserting another.
        entity.id = __assignedId;
        return __assignedId;
    }

}
