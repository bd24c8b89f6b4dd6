/*
 * Describes the Level entity to the ObjectBox database: its name, entity id, id accessor, cursor
 * factory and the ten stored properties with their database names. ObjectBox calls the interface
 * getters to map Level objects to storage. Query code reads the static Property fields directly,
 * for example the type and level id properties used for filtering and ordering in the statistics
 * screen.
 */
package com.dravador.sudoku.revolution;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class LevelEntityInfo implements EntityInfo<Level> {

    public final static Class<Level> entityClass = Level.class;

    public final static CursorFactory<Level> cursorFactory = new LevelCursor.Factory();

    static final LevelIdGetter idGetter = new LevelIdGetter();

    /**
     * INSTANCE must be initialised before the Property fields below. Each of them passes it to its
     * constructor, and static fields initialise in declaration order, so placed lower they would
     * receive null.
     */
    public static final LevelEntityInfo INSTANCE = new LevelEntityInfo();

    /**
     * Arguments are the owning entity, the ordinal, the property id, the Java type and the field
     * name. This longer form also flags the primary key and gives the database name.
     */
    public static final Property<Level> idProperty = new Property<>(INSTANCE, 0, 1, long.class,
        "id", true, "id");

    public static final Property<Level> completedProperty = new Property<>(INSTANCE, 1, 2, boolean.class, "c");

    public static final Property<Level> playingProperty = new Property<>(INSTANCE, 2, 3, boolean.class, "p");

    public static final Property<Level> bestTimeProperty = new Property<>(INSTANCE, 3, 4, int.class, "c_time");

    public static final Property<Level> gameTimeProperty = new Property<>(INSTANCE, 4, 5, int.class,
        "p_time");

    public static final Property<Level> levelIdProperty = new Property<>(INSTANCE, 5, 6, int.class,
        "level_id");

    public static final Property<Level> questionProperty = new Property<>(INSTANCE, 6, 7, String.class,
        "question");

    public static final Property<Level> memoNumbersProperty = new Property<>(INSTANCE, 7, 8, String.class, "s_m");

    public static final Property<Level> normalNumbersProperty = new Property<>(INSTANCE, 8, 9, String.class, "s_n");

    public static final Property<Level> typeProperty = new Property<>(INSTANCE, 9, 10, String.class, "type");

    /**
     * Kept in ordinal order 0 through 9, matching the second constructor argument of each property
     * above.
     */
    @SuppressWarnings("unchecked")
    public static final Property<Level>[] allProperties = new Property[]{
        idProperty,
        completedProperty,
        playingProperty,
        bestTimeProperty,
        gameTimeProperty,
        levelIdProperty,
        questionProperty,
        memoNumbersProperty,
        normalNumbersProperty,
        typeProperty
    };

    public static final Property<Level> primaryProperty = idProperty;

    @Override
    public String getEntityName() {
        return "Level";
    }

    @Override
    public String getDbName() {
        return "Level";
    }

    @Override
    public int getEntityId() {
        return 1;
    }

    @Override
    public Class<Level> getEntityClass() {
        return entityClass;
    }

    @Override
    public Property<Level>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Property<Level> getIdProperty() {
        return idProperty;
    }

    @Override
    public IdGetter<Level> getIdGetter() {
        return idGetter;
    }

    @Override
    public CursorFactory<Level> getCursorFactory() {
        return cursorFactory;
    }

    /**
     * {@link IdGetter} for {@link Level}.
     */
    static final class LevelIdGetter implements IdGetter<Level> {
        @Override
        public long getId(Level object) {
            return object.id;
        }
    }
}
