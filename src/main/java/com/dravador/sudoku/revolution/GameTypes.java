/*
 * Maps the puzzle packs and modes to display names, puzzle file names, short codes, store product
 * ids, icons and puzzle counts. Each Pack resolves to a GameType through toGameMode. The per-mode
 * lookups (modeName, puzzleFileName, modeCode) then work on that GameType, while the per-pack
 * lookups switch on the Pack directly. The only shared state is the static fields: totalLimit
 * reads fullPackLimit through packLimit, so changing that field changes both results. Methods
 * taking a Context read localized strings from the app resources.
 */
package com.dravador.sudoku.revolution;

import android.content.Context;

public class GameTypes {

  static String unlockAllKey = "unlockall";

  /**
   * Six free packs come first, then four paid ones; only the paid four have product ids, and four
   * of the free packs are capped at six puzzles.
   */
  public enum Pack {
    kPackNormalFree,
    kPackJigsawFree,
    kPackEvenOddFree,
    kPackHyperFree,
    kPackXFree,
    kPackJigsawXFree,
    kPackEvenOdd,
    kPackHyper,
    kPackX,
    kPackJigsawX
  }
  /**
   * Puzzle count for a full pack, given by packLimit to the two free base packs and the four paid
   * packs; it is not final, so changing it also moves totalLimit.
   */
  static int fullPackLimit = 100;

  public enum GameType {
    kTypeNorm,
    kTypeX,
    kTypeJigsaw,
    kTypeJigsawX,
    kTypeHyper,
    kTypeEvenOdd
  }

  /**
   * Free and paid packs of the same mode map to one GameType; kPackNormalFree and kPackJigsawFree
   * have no paid counterpart.
   */
  static GameType toGameMode(Pack packType) {
    GameType mode;
    switch (packType) {
      case kPackNormalFree:
        mode = GameType.kTypeNorm;
        break;
      case kPackJigsawFree:
        mode = GameType.kTypeJigsaw;
        break;
      case kPackEvenOddFree:
      case kPackEvenOdd:
        mode = GameType.kTypeEvenOdd;
        break;
      case kPackHyperFree:
      case kPackHyper:
        mode = GameType.kTypeHyper;
        break;
      case kPackXFree:
      case kPackX:
        mode = GameType.kTypeX;
        break;
      case kPackJigsawXFree:
      case kPackJigsawX:
        mode = GameType.kTypeJigsawX;
        break;
      // Unreachable while every Pack has a case; a new pack type would fall to normal mode.
      default:
        mode = GameType.kTypeNorm;
    }

    return mode;
  }

  /**
   * True for exactly the six packs with the Free suffix; the four paid packs return false.
   */
  static boolean isFreePack(Pack packType) {
    return packType == Pack.kPackNormalFree ||
        packType == Pack.kPackJigsawFree ||
        packType == Pack.kPackEvenOddFree ||
        packType == Pack.kPackHyperFree ||
        packType == Pack.kPackXFree ||
        packType == Pack.kPackJigsawXFree;
  }

  /**
   * The free packs that packLimit caps at 6 puzzles; kPackNormalFree and kPackJigsawFree are free
   * but not limited.
   */
  static boolean isLimitedFree(Pack packType) {
    return packType == Pack.kPackEvenOddFree ||
        packType == Pack.kPackHyperFree ||
        packType == Pack.kPackXFree ||
        packType == Pack.kPackJigsawXFree;
  }

  /**
   * Any mode not matched by a branch, which is only kTypeEvenOdd or a null mode, falls through to
   * the even-odd name; puzzleFileName and modeCode fall through the same way.
   */
  static String modeName(GameType mode, Context c) {
    if (mode == GameType.kTypeNorm) {
      return c.getString(R.string.mode_normal);
    } else if (mode == GameType.kTypeX) {
      return c.getString(R.string.mode_x);
    } else if (mode == GameType.kTypeJigsaw) {
      return c.getString(R.string.mode_jigsaw);
    } else if (mode == GameType.kTypeJigsawX) {
      return c.getString(R.string.mode_jigsaw_x);
    } else if (mode == GameType.kTypeHyper) {
      return c.getString(R.string.mode_hyper);
    }

    return c.getString(R.string.mode_even_odd);
  }

  /**
   * Packs that toGameMode maps to the same GameType share one puzzle file, so a free pack and its
   * paid pack read the same file.
   */
  static String puzzleFileName(GameType mode) {
    if (mode == GameType.kTypeNorm) {
      return "solo_norm_new.txt";
    } else if (mode == GameType.kTypeX) {
      return "solo_x_new.txt";
    } else if (mode == GameType.kTypeJigsaw) {
      return "solo_j_new.txt";
    } else if (mode == GameType.kTypeJigsawX) {
      return "solo_jx_new.txt";
    } else if (mode == GameType.kTypeHyper) {
      return "solo_hyper_new.txt";
    }

    return "solo_eo_new.txt";
  }

  /**
   * Unlike packCode, this does not tell free and paid packs apart: kPackX and kPackXFree both give
   * "x" via toGameMode, while packCode gives "x" and "x_free".
   */
  static String modeCode(GameType mode) {
    if (mode == GameType.kTypeNorm) {
      return "norm";
    } else if (mode == GameType.kTypeX) {
      return "x";
    } else if (mode == GameType.kTypeJigsaw) {
      return "j";
    } else if (mode == GameType.kTypeJigsawX) {
      return "jx";
    } else if (mode == GameType.kTypeHyper) {
      return "hyper";
    }

    return "eo";
  }

  static int packLimit(Pack packType) {
    // Starts at 0, so a Pack left out of the switch would report no puzzles and add nothing to
    // totalLimit.
    int limit = 0;
    switch (packType) {
      case kPackNormalFree:
      case kPackJigsawFree:
      case kPackEvenOdd:
      case kPackHyper:
      case kPackX:
      case kPackJigsawX:
        limit = fullPackLimit;
        break;
      case kPackEvenOddFree:
      case kPackHyperFree:
      case kPackXFree:
      case kPackJigsawXFree:
        // The same four packs that isLimitedFree accepts.
        limit = 6;
        break;
    }

    return limit;
  }

  /**
   * Sums packLimit over every Pack: six packs of 100 plus four of 6 gives 624.
   */
  static long totalLimit() {
    long limit = 0;
    for (Pack packType : Pack.values()) {
      limit += packLimit(packType);
    }

    return limit;
  }

  static String packTitle(Pack packType, Context c) {
    // Free base packs keep the plain mode name, while the four limited free packs append the
    // localized free word after a space.
    String packTitle = "";
    switch (packType) {
      case kPackNormalFree:
        packTitle = c.getString(R.string.mode_normal);
        break;
      case kPackJigsawFree:
        packTitle = c.getString(R.string.mode_jigsaw);
        break;
      case kPackEvenOddFree:
        packTitle = c.getString(R.string.mode_even_odd) + " " + c.getString(R.string.free);
        break;
      case kPackHyperFree:
        packTitle = c.getString(R.string.mode_hyper) + " " + c.getString(R.string.free);
        break;
      case kPackXFree:
        packTitle = c.getString(R.string.mode_x) + " " + c.getString(R.string.free);
        break;
      case kPackJigsawXFree:
        packTitle = c.getString(R.string.mode_jigsaw_x) + " " + c.getString(R.string.free);
        break;
      case kPackEvenOdd:
        packTitle = c.getString(R.string.mode_even_odd);
        break;
      case kPackHyper:
        packTitle = c.getString(R.string.mode_hyper);
        break;
      case kPackX:
        packTitle = c.getString(R.string.mode_x);
        break;
      case kPackJigsawX:
        packTitle = c.getString(R.string.mode_jigsaw_x);
        break;
    }

    return packTitle;
  }

  static String packCode(Pack packType) {
    // Free codes add a "_free" suffix to the paid code; the jigsaw free pack uses "jig_free", not
    // the "j" that modeCode gives.
    String packCode = "";
    switch (packType) {
      case kPackNormalFree:
        packCode = "norm_free";
        break;
      case kPackJigsawFree:
        packCode = "jig_free";
        break;
      case kPackEvenOddFree:
        packCode = "eo_free";
        break;
      case kPackHyperFree:
        packCode = "hyper_free";
        break;
      case kPackXFree:
        packCode = "x_free";
        break;
      case kPackJigsawXFree:
        packCode = "jx_free";
        break;
      case kPackEvenOdd:
        packCode = "eo";
        break;
      case kPackHyper:
        packCode = "hyper";
        break;
      case kPackX:
        packCode = "x";
        break;
      case kPackJigsawX:
        packCode = "jx";
        break;
    }

    return packCode;
  }

  static String packProductId(Pack packType) {
    // Only the four paid packs get a product id; every free pack returns the empty string.
    String packProdId = "";
    switch (packType) {
      case kPackEvenOdd:
        packProdId = "sudokuevenodd";
        break;
      case kPackHyper:
        packProdId = "sudokuhyper";
        break;
      case kPackX:
        packProdId = "sudokux";
        break;
      case kPackJigsawX:
        packProdId = "sudokujigsawx";
        break;
    }

    return packProdId;
  }

  static int packIconRes(Pack packType) {
    // Defaults to the normal icon, so the kPackNormalFree case only needs to break.
    int resId = R.drawable.sr_sub_norm;
    switch (packType) {
      case kPackNormalFree:
        break;
      case kPackJigsawFree:
        resId = R.drawable.sr_sub_jig;
        break;
      case kPackEvenOddFree:
        resId = R.drawable.sr_sub_eo_free;
        break;
      case kPackHyperFree:
        resId = R.drawable.sr_sub_hyper_free;
        break;
      case kPackXFree:
        resId = R.drawable.sr_sub_x_free;
        break;
      case kPackJigsawXFree:
        resId = R.drawable.sr_sub_jx_free;
        break;
      case kPackEvenOdd:
        resId = R.drawable.sr_sub_eo;
        break;
      case kPackHyper:
        resId = R.drawable.sr_sub_hyper;
        break;
      case kPackX:
        resId = R.drawable.sr_sub_x;
        break;
      case kPackJigsawX:
        resId = R.drawable.sr_sub_jx;
        break;
    }

    return resId;
  }
}
