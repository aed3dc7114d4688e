/*
 * Lists the four image effects a snap can use, and maps each one to a display label and to an
 * integer code from 0 to 3. fromInt reverses toInt, so the codes can be stored and read back.
 */
package com.alritix.snapnotes.model;

public enum EffectsMode {
    ORIGINAL, MAGIC, BW, GRAY;

    public String toString() {
        String effectText = null;
        switch (this) {
            case ORIGINAL:
                effectText = "Orignial";
                break;
            case MAGIC:
                effectText = "Magical";
                break;
            case BW:
                effectText = "Black & White";
                break;
            case GRAY:
                effectText = "Gray";
                break;
        }
        return effectText;
    }

    /**
     * Codes follow declaration order. The trailing return exists only because the compiler does
     * not treat a switch over an enum as exhaustive.
     */
    public int toInt() {
        switch (this) {
            case ORIGINAL:
                return 0;
            case MAGIC:
                return 1;
            case BW:
                return 2;
            case GRAY:
                return 3;
        }
        return 0;
    }

    /**
     * Any code outside 0 to 3 matches no case and falls back to ORIGINAL; for example, fromInt(7)
     * and fromInt(-1) both give ORIGINAL.
     */
    public static EffectsMode fromInt(int effect) {
        EffectsMode effectsMode = ORIGINAL;
        switch (effect) {
            case 0:
                effectsMode = ORIGINAL;
                break;
            case 1:
                effectsMode = MAGIC;
                break;
            case 2:
                effectsMode = BW;
                break;
            case 3:
                effectsMode = GRAY;
                break;
        }
        return effectsMode;
    }
}
