package com.dravador.sudoku.revolution;

import io.objectbox.c_2;
import io.objectbox.g;

public class LevelModel {
    
    private static void defineLevelSchema(g modelBuilder) {
        // Schema definition for entity "Level"
        g.a_2 eLevel = modelBuilder.c("Level");
        // The pair given to f repeats the id and long of the "type" property below.
        eLevel.e(1, 6990988165339846214L).f(10, 722217982421969645L);
        eLevel.d(1);
        // Property ids run 1 to 10 in declaration order.
        eLevel.g("id", 6).d(1, 7306093282451988176L).c(1);
        eLevel.g("c", 1).d(2, 4651620647800378118L).c(12).e(1, 4232781173770260685L);
        eLevel.g("p", 1).d(3, 5272119835923011350L).c(4);
        eLevel.g("c_time", 5).d(4, 6341194245545592942L).c(4);
        eLevel.g("p_time", 5).d(5, 9113229598679423735L).c(4);
        eLevel.g("level_id", 5).d(6, 135854362892841380L).c(12).e(2, 5866070475363389197L);
        eLevel.g("question", 9).d(7, 4912597766750734256L);
        eLevel.g("s_m", 9).d(8, 5530820113592530582L);
        eLevel.g("s_n", 9).d(9, 5813166256703935592L);
        eLevel.g("type", 9).d(10, 722217982421969645L).c(2048).e(3, 9136554555554711441L);
        eLevel.c();
    }

    /** Creates a store builder for the model with the Level entity registered. */
    public static c_2 createModel() {
        byte[] modelBytes = buildModelBytes();
        c_2 model = new c_2(modelBytes);
        model.f(LevelEntityInfo.INSTANCE);
        return model;
    }

    private static byte[] buildModelBytes() {
        g modelBuilder = new g();
        modelBuilder.d(1, 6990988165339846214L);
        // Same pair as the e(3, ...) call on the "type" property.
        modelBuilder.e(3, 9136554555554711441L);
        modelBuilder.f(0, 0L);
        defineLevelSchema(modelBuilder);

        // Called only after defineLevelSchema, so Level is defined on the builder first.
        byte[] modelBytes = modelBuilder.a();
        return modelBytes;
    }

}
