/*
 * Maps action codes to the Chinese prompts. Matching ignores surrounding spaces and letter case,
 * so " Blink " gives the blink prompt. An unknown code comes back untrimmed, and null gives an
 * empty string.
 */
package lib.sdk.util.helper;

/**
 * Wording of the face actions the signing page asks to record.
 */
public class ActionTextHelper {

    /**
     * The instruction for an action code; an unknown code is shown as it is.
     */
    public static String getActionText(String action) {
        if (action == null) {
            return "";
        }
        switch (action.trim().toLowerCase()) {
            case "blink":
                return "眨眨眼";
            case "mouth":
                return "张张嘴";
            case "nod":
                return "点点头";
            case "shake":
                return "摇摇头";
            default:
                return action;
        }
    }
}
