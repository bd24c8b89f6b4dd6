package com.dravador.sudoku.revolution;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class LevelModel {
    
    private static void defineLevelSchema(ModelBuilder modelBuilder) {
        // Schema definition for entity "Level"
        ModelBuilder.EntityBuilder eLevel = modelBuilder.entity("Level");
        // The pair given to lastPropertyId repeats the id and long of the "type" property below.
        eLevel.id(1, 6990988165339846214L).lastPropertyId(10, 722217982421969645L);
        eLevel.flags(1);
        // Property ids run 1 to 10 in declaration order.
        eLevel.property("id", 6).id(1, 7306093282451988176L).flags(1);
        eLevel.property("c", 1).id(2, 4651620647800378118L).flags(12).indexId(1, 4232781173770260685L);
        eLevel.property("p", 1).id(3, 5272119835923011350L).flags(4);
        eLevel.property("c_time", 5).id(4, 6341194245545592942L).flags(4);
        eLevel.property("p_time", 5).id(5, 9113229598679423735L).flags(4);
        eLevel.property("level_id", 5).id(6, 135854362892841380L).flags(12).indexId(2, 5866070475363389197L);
        eLevel.property("question", 9).id(7, 4912597766750734256L);
        eLevel.property("s_m", 9).id(8, 5530820113592530582L);
        eLevel.property("s_n", 9).id(9, 5813166256703935592L);
        eLevel.property("type", 9).id(10, 722217982421969645L).flags(2048).indexId(3, 9136554555554711441L);
        eLevel.entityDone();
    }

    /** Creates a store builder for the model with the Level entity registered. */
    public static BoxStoreBuilder createModel() {
        byte[] modelBytes = buildModelBytes();
        BoxStoreBuilder model = new BoxStoreBuilder(modelBytes);
        model.entity(LevelEntityInfo.INSTANCE);
        return model;
    }

    private static byte[] buildModelBytes() {
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.lastEntityId(1, 6990988165339846214L);
        // Same pair as the indexId(3, ...) call on the "type" property.
        modelBuilder.lastIndexId(3, 9136554555554711441L);
        modelBuilder.lastRelationId(0, 0L);
        defineLevelSchema(modelBuilder);

        // Called only after defineLevelSchema, so Level is defined on the builder first.
        byte[] modelBytes = modelBuilder.build();
        return modelBytes;
    }

}
