package com.dravador.sudoku.revolution;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Writes Level objects into the store one property at a time.
 */
public final class LevelCursor extends Cursor<Level> {
	
    static final class Factory implements CursorFactory<Level> {
        @Override
		public Cursor<Level> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new LevelCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
	
    private static final LevelEntityInfo.LevelIdGetter ID_GETTER = LevelEntityInfo.idGetter;
    private static final int __ID_questionProperty = LevelEntityInfo.questionProperty.id;
    private static final int __ID_completedProperty = LevelEntityInfo.completedProperty.id;
    private static final int __ID_pausedProperty = LevelEntityInfo.pausedProperty.id;
    private static final int __ID_currentTimeProperty = LevelEntityInfo.currentTimeProperty.id;
    private static final int __ID_pauseTimeProperty = LevelEntityInfo.pauseTimeProperty.id;
    private static final int __ID_levelIdProperty = LevelEntityInfo.levelIdProperty.id;
    private static final int __ID_stringNProperty = LevelEntityInfo.stringNProperty.id;
    private static final int __ID_stringMProperty = LevelEntityInfo.stringMProperty.id;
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
        // A property id of 0 marks the slot as unused, so a null string is left out of the record
        // instead of being written.
        int __id1 = question != null ? __ID_questionProperty : 0;
        String solutionMessage = entity.s_m;
        int __id2 = solutionMessage != null ? __ID_stringMProperty : 0;
        String solutionNote = entity.s_n;
        int __id3 = solutionNote != null ? __ID_stringNProperty : 0;
        String type = entity.type;
        int __id4 = type != null ? __ID_typeProperty : 0;

        // string properties go in first, the numeric ones complete the put
        collect400000(cursor, 0, 1, __id1, question, __id2, solutionMessage, __id3, solutionNote, __id4, type);
        int property = __ID_completedProperty;
        boolean completed = entity.c;
        // Booleans go in as 1 or 0, and the trailing zero pairs fill the unused int, float and
        // double slots. An entity id of 0 asks the store to assign a new one.
        long __assignedId = collect313311(cursor, entity.id, 2, 0, null, 0, null, 0, null, 0, null, __ID_currentTimeProperty, entity.c_time, __ID_pauseTimeProperty, entity.p_time, __ID_levelIdProperty, entity.level_id, property, completed ? 1 : 0, __ID_pausedProperty, entity.p ? 1 : 0, 0, 0, 0, 0.0F, 0, 0.0D);

        // Writing the assigned id back means the next put of this object updates the same record
        // instead of adding another.
        entity.id = __assignedId;
        return __assignedId;
    }

}
