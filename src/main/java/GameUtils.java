/*
 * Static state, fixed tables and small helpers shared by a J2ME game: image loading, non-negative
 * random numbers, outlined text drawing, fixed-width string splitting and an inclusive
 * point-in-rectangle test. The story tables are parallel arrays that all use the same row number
 * (0 to 9): wrapWidths, lineLayouts, lineBackgrounds, levelBackgrounds, speakerNames and
 * dialogueLines. Text from them is read through getDialogueLine and getLabel, neither of which
 * checks bounds. The single Random is built in the static initializer, so nextRandom works from
 * the first use of the class. The public mutable fields are plain statics with no synchronization,
 * so any class can read or change them at any time.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so callers use the class name directly and never need an instance.
 */
public final class GameUtils {

    /**
     * These public fields start at Java defaults (false, 0 or null) until some caller assigns
     * them, and any class can change them at any time.
     */
    public static boolean hardMode;
    /**
     * As a byte this counter holds -128 to 127, so a caller that keeps incrementing it wraps from
     * 127 to -128.
     */
    public static byte frameCounter;
    public static int gameTimer;
    /**
     * Starts as null, and loadImage also returns null on failure, so any caller drawing this image
     * has to allow for null.
     */
    public static Image sharedImage;
    /**
     * Null until a caller assigns it; drawOutlinedString draws on the Graphics passed to it rather
     * than reading this field.
     */
    public static Graphics screenGraphics;
    public static int heartX;
    public static int tickInterval;
    public static int hitMargin;
    /**
     * A byte, so it holds at most 127 before a further increment wraps negative.
     */
    public static byte errorCount;
    /**
     * Created when the class loads, so it is a non-null empty Vector until a caller adds to it or
     * replaces it; Vector's own methods are synchronized.
     */
    public static Vector pendingStages = new Vector();
    /**
     * Five indices into uiLabels, meant to be passed to getLabel; each is below 30, so all are
     * valid. The array reference is final but its elements can still be written.
     */
    public static final byte[] menuLabelIds = {0, 1, 4, 5, 6};
    /**
     * Has 30 entries, so getLabel accepts 0 to 29; the empty strings still occupy their index, and
     * removing one would shift every later label and every index that points at it.
     */
    private static String uiLabels[] = {"\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u8c03\u51fa\u8bb0\u5f55", "\u6392\u884c\u699c", "\u6e38\u620f\u8bbe\u7f6e", "\u5e2e\u52a9\u8bf4\u660e", "\u9000\u51fa", "", "\u5bfc\u822a\u952e\u2191\u3001\u2193\u3001\u2190\u3001\u2192\u548c\u6570\u5b57\u952e8\u30012\u30014\u30016\u5206\u522b\u63a7\u5236\u5149\u6807\u4e0a\u3001\u4e0b\u3001\u5de6\u3001\u53f3\u7684\u79fb\u52a8\uff0c\u5bfc\u822a\u952e\u4e2d\u952e\u548c\u6570\u5b57\u952e\u76d85\u952e\u4e3a\u786e\u5b9a\u3002", "", "", "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", "\u6309\u4efb\u610f\u952e\u8fd4\u56de\u4e3b\u9009\u5355", "", "", "", "", "\u58f0\u97f3", "\u8bf7\u7a0d\u5019...", "\u786e\u5b9a", "\u8fd4\u56de", "\u8bf7\u8f93\u5165\u59d3\u540d\uff1a", "\u9009\u62e9", "\u540e\u9000", "", "\u5f00", "\u5173", "\u96be\u5ea6", "\u6613", "\u96be"};
    /**
     * Assigned once in the static initializer at the bottom of the class, before any static method
     * can run.
     */
    private static Random random;
    /**
     * Ten entries, one for each row of the other story tables; the empty entries keep the
     * positions aligned.
     */
    public static final String speakerNames[] = {"", "\u5a01\u5ec9\u65af", "", "", "", "\u5a01\u5ec9\u65af", "\u5a01\u5ec9\u65af", "\u5a01\u5ec9\u65af", "", "\u660e\u3000\u4f73"};
    /**
     * This table, lineLayouts, lineBackgrounds, levelBackgrounds, speakerNames and dialogueLines all
     * have 10 rows. Keep their row counts in step when adding or removing one.
     */
    public static final byte wrapWidths[][] = {
        {11, 11, 11, 11, 11, 11}, 
        {
            6, 11, 6, 11, 6, 11, 11, 11, 11, 6, 
            11, 6, 11, 6, 11, 6, 11, 6, 6, 11, 
            6, 11, 11, 11, 11, 11, 11, 11, 11, 6, 
            11, 6, 11, 11, 6, 11, 6, 11, 6, 11, 
            6, 11
        }, 
        {
            11, 6, 11, 11, 6, 11, 6, 11, 6, 11, 
            6, 11, 11, 6, 11, 6, 11, 6, 11, 6, 
            11, 11, 6, 11, 6, 11
        }, 
        {
            6, 11, 6, 11
        }, 
        {
            6, 11
        }, 
        {
            6, 11, 6, 11
        }, 
        {
            6, 11, 6, 11, 11, 6, 11, 6, 11
        }, 
        {
            6, 11, 6, 11, 6, 11, 6, 11
        }, 
        {
            11, 6, 11, 6, 11
        }, 
        {
            6, 11, 6, 11, 6, 11
        }
    };
    /**
     * Each row here is one entry longer than the matching wrapWidths row, and its extra last entry
     * is always -1. For example, row 4 of wrapWidths has 2 values and this row has 3. Any edit to a
     * wrapWidths row needs the same change here before the -1.
     */
    public static final byte lineLayouts[][] = {
        {
            0, 1, 1, 1, 1, 1, -1
        }, 
        {
            2, 5, 2, 5, 2, 1, 1, 0, 1, 3, 
            6, 3, 6, 3, 8, 3, 6, 3, 3, 8, 
            3, 6, 0, 0, 1, 9, 1, 9, 0, 2, 
            5, 2, 5, 0, 2, 8, 2, 5, 2, 0, 
            2, 5, -1
        }, 
        {
            5, 2, 5, 5, 2, 8, 2, 5, 2, 5, 
            2, 5, 0, 2, 5, 2, 5, 2, 5, 2, 
            5, 0, 4, 7, 4, 7, -1
        }, 
        {
            3, 6, 3, 6, -1
        }, 
        {
            3, 1, -1
        }, 
        {
            2, 5, 2, 5, -1
        }, 
        {
            2, 5, 2, 5, 0, 4, 7, 4, 7, -1
        }, 
        {
            4, 7, 4, 7, 4, 7, 4, 7, -1
        }, 
        {
            7, 4, 7, 4, 7, -1
        }, 
        {
            4, 7, 4, 7, 4, 7, -1
        }
    };
    /**
     * Ten rows, like the other story tables, but the rows are short (one to three values) and
     * their lengths do not follow wrapWidths. The values run from 0 to 3, the same range as the
     * non-negative entries of lineBackgrounds.
     */
    public static final byte levelBackgrounds[][] = {
        {
            0, 1
        }, 
        {
            0, 1, 2
        }, 
        {
            1, 3
        }, 
        {
            2
        }, 
        {
            2
        }, 
        {
            1
        }, 
        {
            1
        }, 
        {
            1
        }, 
        {
            1
        }, 
        {
            1
        }
    };
    /**
     * Every row here has exactly the same length as the matching wrapWidths row, with no trailing
     * -1. Here -1 also appears mid-row, unlike lineLayouts, where it only ends a row.
     */
    public static final byte lineBackgrounds[][] = {
        {
            -1, 0, 1, 1, 1, 1
        }, 
        {
            1, 1, 1, 1, 1, 1, 1, -1, 2, 2, 
            2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 
            2, 2, -1, -1, 0, 0, 0, 0, -1, 2, 
            2, 2, 2, -1, 1, 1, 1, 1, 1, 1, 
            1, 1
        }, 
        {
            1, 1, 1, 1, 1, 1, 
            1, 1, 1, 1, 1, 1, -1, 3, 3, 3, 
            3, 3, 3, 3, 3, -1, 1, 1, 1, 1
        }, 
        {
            2, 2, 2, 2
        }, 
        {
            2, 2
        }, 
        {
            1, 1, 1, 1
        }, 
        {
            1, 1, 1, 1, -1, 1, 1, 1, 1
        }, 
        {
            1, 1, 1, 1, 1, 1, 1, 1
        }, 
        {
            1, 1, 1, 1, 1
        }, 
        {
            1, 1, 1, 1, 1, 1
        }
    };
    /**
     * Each group has at least as many lines as the matching wrapWidths row. Group 0 has one extra
     * trailing empty string. Empty strings inside a group still take up an index.
     */
    private static String dialogueLines[][] = {
        {
            "\u3000\u3000\u6211\u662f\u5a01\u5ec9\u65af,\u5927\u5bb6\u90fd\u53eb\u6211\u5ec9\u3002\u4eca\u5e74\u7ec8\u4e8e\u5982\u613f\u8003\u4e0a\u5927\u5b66\uff0c\u867d\u7136\u4e0d\u662f\u4ec0\u4e48\u540d\u724c\u5475\u5475\uff0c\u4f46\u662f\u4e5f\u7b97\u5b9e\u73b0\u5988\u5988\u7684\u613f\u671b\u4e86\u3002\u6765\u5230\u4e86\u8fd9\u4e2a\u65b0\u57ce\u5e02\u6709\u70b9\u7d27\u5f20\u54c8\u3002", 
            "\u554a\uff0c\u5bbf\u820d\u7ec8\u4e8e\u6536\u62fe\u597d\u4e86\uff01\u5f00\u5b66\u524d\u7684\u6700\u540e\u4e00\u5929\u4e86\uff0c\u5e72\u8106\u53bb\u719f\u6089\u4e00\u4e0b\u65b0\u73af\u5883\uff01", 
            "\u8fd9\u91cc\u8fd8\u771f\u70ed\u95f9\u554a~\u597d\u50cf\u6709\u6d3b\u52a8\uff0c\u53bb\u770b\u770b\uff01", 
            "\u662f\u6e38\u620f\u6bd4\u8d5b\uff01\u5509\uff1f\u600e\u4e48\u90fd\u5728\u770b\u201c\u627e\u832c\u201d\u7684\u5bf9\u51b3\uff1f\u6253\u64c2\u6027\u8d28\u2026\uff1f", 
            "\u4e0d\u7ba1\u4e86\uff0c\u8fd9\u4e2a\u6211\u6700\u62ff\u624b\u7684\uff0c\u9752\u6625\u5c31\u5e94\u8be5\u71c3\u70e7\uff01\u54c8\u54c8\uff01", 
            "\u597d\u6f02\u4eae\u7684\u64c2\u4e3b\u554a\uff01\u8fd9\u4e48\u591a\u4eba\u539f\u6765\u662f\u2026\u2026\uff0c\u4e0d\u8fc7\u73a9\u5f97\u771f\u5389\u5bb3\uff0c\u4e0d\u80fd\u6389\u4ee5\u8f7b\u5fc3\uff01", 
            ""
        }, {
            "\u73a9\u7684\u4e0d\u9519\u561b.", 
            "\u554a~\uff1f\u554a\uff0c\u8c22~\u8c22\uff01\uff08\u8ddf\u6211\u8bf4\u8bdd\uff1f\uff01\u600e\u4e48\u529e\uff1f\u6211\u597d\u7d27\u5f20\uff09", 
            "\u8fd9\u662f\u4e2a\u5b63\u5ea6\u6027\u6bd4\u8d5b\u3002\u603b\u4e4b\uff0c\u5934\u4e00\u6b21\u73a9\u6ca1\u7ecf\u9a8c\uff0c\u5e0c\u671b\u4e0b\u6b21\u8fd8\u80fd\u548c\u4f60\u5207\u78cb\uff01", 
            "\u554a\uff1f\u7b2c\u4e00\u6b21\u73a9\u4e48\uff1f\u6211\u4e5f\u662f\uff0c\u4e0d\uff0c\u4e0d\uff0c\u554a~\u6211\u662f\u8bf4\u6211\u521a\u5230\u8fd9\u91cc\u6765\u2026", 
            "\u5475\u5475\uff01\u5947\u602a\u7684\u4eba~\u90a3\u4e48\u518d\u89c1\u4e86\u3002", 
            "\uff08\u6211\u8bdd\u8fd8\u6ca1\u8bf4\u5b8c\u5979\u5c31\u5df2\u7ecf\u8d70\u4e86\uff09", 
            "\u7cdf\u7cd5~\uff01\u600e\u4e48\u90fd\u8bed\u65e0\u4f26\u6b21\u4e86\uff01\u5509\uff0c\u4e0d\u77e5\u9053\u8fd8\u80fd\u4e0d\u80fd\u78b0\u89c1\u5979", 
            "\u7b2c\u4e8c\u5929", 
            "\u7ec8\u4e8e\u5f00\u5b66\u4e86~\uff01\u9752\u6625\u554a~\u5c31\u5e94\u8be5\u50cf\u8fd9\u660e\u5a9a\u7684\u9633\u2026\u2026\u554a\uff01\u600e\u4e48\u662f\u4f60\uff01", 
            "\u54e6\uff1f\u4f60\u4e5f\u5728\u8fd9\u4e2a\u5b66\u6821\u4e0a\u5b66\u4e48\uff1f", 
            "\u6069\uff0c\u662f\u554a\uff0c\u54c8\u54c8\uff08\u8001\u5929\u4fdd\u4f51~ \u563b\u563b\uff0c\u6821\u670d\u4e5f\u597d\u53ef\u7231\uff09", 
            "\u679c\u7136\u662f\u5947\u602a\u7684\u4eba\uff01\u4f60\u521a\u624d\u5728\u505a\u8bd7\u4e48\uff1f\u2026", 
            "\u554a\uff1f\u54c8~\u4e5f\u4e0d\u662f\uff08\u771f\u4e22\u8138\u554a\u2026\u8f6c\u79fb\u8bdd\u9898\uff01\uff09\u6211\u53eb\u5a01\u5ec9\u65af\uff0c\u4f60\u5c31\u53eb\u6211\u5ec9\u597d\u4e86\u3002", 
            "\u54e6\uff0c\u662f\u4e48\u3002\u6211\u53eb\u4e0a\u5b98\u660e\u4f73\u3002", 
            "", 
            "\u662f\u554a\uff0c\u8fd9\u4e0b\u6211\u4eec\u7b97\u6b63\u5f0f\u8ba4\u8bc6\u4e86\uff01", 
            "\u6069\uff0c\u627e\u832c\u4f60\u73a9\u5f97\u5f88\u5389\u5bb3\u4e86\u3002", 
            "\u5bf9\u4e86\uff0c\u8fd9\u4e2a\u5468\u672b\u8fd8\u53bb\u53c2\u52a0\u6bd4\u8d5b\u5427\uff0c\u627e\u832c\u5df2\u7ecf\u7d2f\u8ba1\u4e86\u5f88\u591a\u5206\u503c\u4e86\u3002", 
            "\u4f60\u73a9\u5f97\u90a3\u4e48\u597d\uff0c\u6700\u540e\u4e5f\u4e00\u5b9a\u6709\u4e0d\u9519\u7684\u6210\u7ee9\u7684\u3002", 
            "", 
            "\u771f\u7684\u4e48\uff1f\u592a\u597d\u4e86\uff0c\u6211\u6b63\u60f3\u627e\u4e2a\u642d\u6863\u5462", 
            "\u5475\u5475\uff0c\u90a3\u6211\u5728\u5b66\u6821\u64cd\u573a\u7b49\u4f60\u3002", 
            "\u5f88\u5feb\u5468\u672b\u5230\u4e86", 
            " \u94c3~~~\u94c3~~~\uff08\u7535\u8bdd\u54cd\u4e86\uff09", 
            "\uff08\u521a\u7761\u9192\uff09\u5582~~~~~~~\u6211\u662f\u5ec9~", 
            "\u5582\uff0c\u6211\u662f\u4e0a\u5b98\u660e\u4f73\u3002\u4eca\u5929\u7684\u6bd4\u8d5b\u2026\u2026", 
            "\u554a\uff01\u6211\u73b0\u5728\u5c31\u53bb\u64cd\u573a\u7b49\u4f60\uff01\uff08\u7cdf\u7cd5\uff0c\u6628\u5929\u7761\u592a\u665a\u4e86\uff09", 
            "\u55ef\uff0c\u5f85\u4f1a\u89c1\u3002", 
            "\u5b66\u6821\u64cd\u573a", 
            "\u6765\u7684\u5f88\u51c6\u65f6\u554a\uff01", 
            "\u55ef\uff0c\u54c8\u54c8\uff0c\u4f4f\u7684\u5f88\u8fd1\uff08\u4f11\u95f2\u88c5\u4e5f\u5f88\u6f02\u4eae\u5462\uff09", 
            "\u542c\u8bf4\u4eca\u5929\u7684\u6bd4\u8d5b\u53c2\u52a0\u7684\u4eba\u66f4\u591a\u4e86\uff0c\u4e5f\u8bb8\u662f\u5956\u54c1\u5f88\u4e30\u539a\u5427", 
            "\u5bf9\uff01\u4f60\u4e5f\u5f88\u5389\u5bb3~\u6240\u4ee5\u6211\u53ef\u8981\u5168\u529b\u4ee5\u8d74\u4e86\uff0c\u54c8\u54c8\u3002", 
            "\u5546\u573a", 
            "\u51c6\u5907\u597d\u4e86\u4e48\uff1f\u6211\u4e0d\u77e5\u600e\u4e48\u6709\u70b9\u7d27\u5f20\u2026", 
            "", 
            "\u8c22\u8c22\u4f60\uff0c\u4f60\u4e5f\u5f88\u5389\u5bb3\u7684\uff0c\u5176\u5b9e\u56e0\u4e3a\u4f60\u6211\u624d\u7d27\u5f20\u7684\u2026", 
            "\u554a\uff1f\u6211\uff1f\u600e\u4e48\u4f1a\uff08\u600e\u4e48\u5fc3\u8df3\u7684\u597d\u5feb\uff09", 
            "\u6211\u5f88\u6b23\u8d4f\u5ec9\u7684\u2026\u2026", 
            "\u5e7f\u64ad\uff1a\u6bd4\u8d5b\u9a6c\u4e0a\u5c31\u8981\u5f00\u59cb\u4e86\uff0c\u8bf7\u9009\u624b\u9a6c\u4e0a\u5165\u573a\u3002", 
            "\u6ca1\u65f6\u95f4\u4e86\uff0c\u53bb\u6bd4\u8d5b\u5427\uff01", 
            "\u54e6\uff0c\u597d\u3002\uff08\u660e\u4f73\u2026\u2026\uff09"
        }, {
            "\u660e\u4f73~\u6211\u8d62\u5462\uff01\u54c8\u54c8", 
            "\u55ef\uff0c\u5ec9\u7684\u773c\u529b\u771f\u7684\u5f88\u5389\u5bb3\u5462\u3002\u6211\u53ef\u8981\u52a0\u6cb9\u4e86", 
            "\u4e0d\uff0c\u4f60\u4e5f\u5f88\u5389\u5bb3\uff0c\u5dee\u4e00\u70b9\u6211\u5c31\u8f93\u4e86\u5462\u3002(\u5934\u4e00\u6b21\u53eb\u6211\u5ec9\u2026\uff09", 
            "\u554a\uff0c\u660e\u4f73\u2026\u2026", 
            "\u4ec0\u4e48\uff1f", 
            "", 
            "\u554a\uff1f\uff08\u8138\u7ea2\uff09", 
            "\u4f60\u5728\u4e00\u8d77\u771f\u7684\u5f88\u5feb\u4e50\uff0c\u6240\u4ee5\u2026\u6211\u60f3\u2026\u867d\u7136\u6709\u70b9\u5510\u7a81\u2026\u2026\uff08\u51b7\u9759\uff01\u51b7\u9759\u554a\uff09", 
            "\u5475\u5475\u5475\u5475\u2026\u2026\u5ec9\uff0c\u4f60\u771f\u662f\u592a\u53ef\u7231\u4e86", 
            "\u554a\uff1f", 
            "\u597d\u5427\uff5e\u4eca\u5929\u6211\u4eec\u53bb\u6e38\u4e50\u73a9\u5427", 
            "\u597d\uff0c\u8d70\u5427", 
            "\u4ed6\u4eec\u5728\u6e38\u4e50\u573a\u6109\u5feb\u7684\u5ea6\u8fc7\u4e86\u4e00\u5929", 
            "\u5ec9\uff0c\u8fd9\u662f\u6211\u6700\u5f00\u5fc3\u7684\u4e00\u5929\u5462\u3002\u65e0\u8bba\u8f93\u8d62\u6211\u540c\u6837\u5f00\u5fc3\u3002", 
            "\u5475\u5475\uff0c\u6211\u4e5f\u662f\u7684", 
            "\u5bf9\u4e86\uff0c\u4e0b\u6b21\u7684\u6bd4\u8d5b\u662f\u51b3\u8d5b\uff0c\u6709\u4e2a\u5f88\u5389\u5bb3\u7684\u4eba\u901f\u5ea6\u5f88\u5feb\u7684\u3002", 
            "\u662f\u4e48\uff1f", 
            "\u55ef\uff0c\u6211\u7684\u8ba1\u5206\u4e0d\u80fd\u53c2\u52a0\u4e86\uff0c\u6211\u4f1a\u5728\u4f60\u8eab\u8fb9\u7ed9\u4f60\u52a0\u6cb9\u7684\u3002\u800c\u4e14\u2026\u2026", 
            "\u800c\u4e14\u4ec0\u4e48\uff1f", 
            "\u5982\u679c\u4f60\u8d62\u4e86\uff0c\u6211\u5c31\u544a\u8bc9\u4f60\u4e00\u4ef6\u4e8b\uff08\u8138\u7ea2\uff09", 
            "\u54e6\u2026\u2026\u597d\uff0c\u6211\u4f1a\u52a0\u6cb9\u7684\u3002", 
            "\u5468\u672b\u3000\u603b\u51b3\u8d5b", 
            "\u5ec9\uff0c\u52a0\u6cb9\u554a", 
            "\u55ef\u3002\u77e5\u9053\u4e86\uff08\u5979\u597d\u6f02\u4eae\u554a\uff0c\u662f\u56e0\u4e3a\u7ed9\u6211\u52a0\u6cb9\u4e48\uff1f\uff09", 
            "\u4e00\u5b9a\u8981\u6700\u5feb\u65f6\u95f4\u628a\u6240\u6709\u9519\u627e\u51fa\u6765\uff01\u6211\u4f1a\u4e00\u76f4\u966a\u5728\u4f60\u8eab\u8fb9\u7684\uff01", 
            "\u2026\u2026\u597d\uff0c\uff08\u7ed3\u675f\u4e4b\u540e\uff0c\u6211\u4e00\u5b9a\u8981\u5411\u5979\u8868\u767d\uff09"
        }, {
            "\u662f\u4e48\uff1f\uff01\u4f60\u4e0d\u662f\u521a\u5230\u8fd9\u4e2a\u5730\u65b9\u6765\u4e48", 
            "\u554a\uff1f\u662f\u554a\uff0c\u6211\u662f\u8bf4\u2026\u2026\uff08\u7cdf\u7cd5\uff0c\u778e\u5957\u8fd1\u4e4e\uff01\uff09", 
            "\u8fd9\u5468\u672b\u8fd8\u662f\u6709\u6bd4\u8d5b\uff0c\u5e0c\u671b\u4f60\u53c2\u52a0\u3002\u6211\u5148\u544a\u8f9e\u3002", 
            "\u54e6\uff0c\u5230\u65f6\u89c1"
        }, {
            "\u54e6\uff0c\u5230\u65f6\u89c1", 
            "\uff08\u54ce\uff0c\u53ef\u60dc\uff01\uff09"
        }, {
            "\u2026\u2026\u8fd9\u4e2a\u6bd4\u8d5b\u65e0\u6240\u8c13\u4e48\uff1f\u8fd8\u662f\u4f60\u6839\u672c\u662f\u5728\u5e94\u4ed8\u6211\uff01", 
            "\u4e0d\u662f\u8fd9\u4e2a\u610f\u601d\uff0c\u6211\u53ea\u662f\u8fd9\u4e48\u8bf4\u4e00\u4e0b\uff0c\u4e0d\u8981\u4ecb\u610f\u3002", 
            "\u603b\u4e4b\uff0c\u6211\u662f\u4e0d\u4f1a\u653e\u5f03\u7684\u3002\u53bb\u6bd4\u8d5b\u5427\u3002", 
            "\u6069\u3002\u5bf9\u4e0d\u8d77\uff08\u662f\u5979\u5584\u53d8\u5417\uff1f\u8fd8\u662f\u6211\u4e0d\u4e86\u89e3\u5973\u5b69\u5b50\uff0c\u5509\uff09"
        }, {
            "\u2026\u2026\u518d\u8bf4\u4ec0\u4e48\u50bb\u8bdd\uff0c\u6211\u4eec\u4e0b\u6b21\u53c2\u52a0\u6bd4\u8d5b\u4e0d\u5c31\u89c1\u5230\u4e86\u4e48\uff01", 
            "\u2026\u2026\uff08\u7cdf\u7cd5\uff0c\u65e9\u77e5\u5c31\u76f4\u8bf4\u4e86\uff09", 
            "\u4e0b\u6b21\u6bd4\u8d5b\u4f60\u7684\u5bf9\u624b\u5f88\u5f3a\uff0c\u6211\u88ab\u6dd8\u6c70\u4e86\uff0c\u4f60\u8981\u52a0\u6cb9\u3002\u6211\u8d70\u4e86\uff0c\u518d\u89c1", 
            "\u54e6\uff0c\u518d\u89c1\u3002\uff08\u4e3a\u4ec0\u4e48\u6211\u8fd8\u63d0\u4ed6\u4f24\u5fc3\u7684\u4e8b\u5462\uff01\u771f\u662f\u7684\u3002\uff09", 
            "\u5468\u672b\u3000\u603b\u51b3\u8d5b", 
            "\u5ec9\uff0c\u52a0\u6cb9\u554a", 
            "\u55ef\u3002\u77e5\u9053\u4e86\uff08\u5979\u597d\u6f02\u4eae\u554a\uff0c\u662f\u56e0\u4e3a\u7ed9\u6211\u52a0\u6cb9\u4e48\uff1f\uff09", 
            "\u4e00\u5b9a\u8981\u6700\u5feb\u65f6\u95f4\u628a\u6240\u6709\u9519\u627e\u51fa\u6765\uff01\u6211\u4f1a\u4e00\u76f4\u966a\u5728\u4f60\u8eab\u8fb9\u7684\uff01", 
            "\u2026\u2026\u597d\uff0c\uff08\u7ed3\u675f\u4e4b\u540e\uff0c\u6211\u4e00\u5b9a\u8981\u5411\u5979\u8868\u767d\uff09"
        }, {
            "\u5ec9\uff0c\u6211\u2026\u2026", 
            "\u4f60\u77e5\u9053\u4e48\uff0c\u6211\u5f53\u65f6\u662f\u4e00\u76f4\u5728\u5371\u6025\u7684\u8fb9\u7f18\uff0c\u7ec8\u4e8e\u6210\u529f\u5730\uff0c\u4e00\u5b9a\u662f\u4f60\u5728\u4fdd\u4f51\u6211\uff01", 
            "\u5475\u5475\uff0c\u6211\u5e72\u5417\u8981\u4fdd\u4f51\u4f60\uff01\uff08\u8138\u7ea2\uff09", 
            "\u6211\u2026\u2026\u6211\u2026\u2026", 
            "\u6211\u559c\u6b22\u4f60\uff01", 
            "\u554a\uff1f\uff08\u6123\u4f4f\uff09", 
            "\uff08\u8138\u7ea2\uff09\uff0c\u9001\u4f60\u7684\uff0c\u7ed9\uff01", 
            "\u2026\u2026\u7b49\u7b49\u6211"
        }, {
            "\u660e\u4f73\uff0c\u6211\u2026\u2026\u559c\u6b22\u4f60", 
            "\uff08\u8138\u7ea2\uff09\u5ec9\u2026\u2026", 
            "\u548c\u4f60\u5728\u4e00\u8d77\u662f\u6211\u6700\u5f00\u5fc3\u7684\u65f6\u523b\uff0c\u5c31\u50cf\u505a\u68a6\u4e00\u6837\u3002", 
            "\u90a3\u2026\u2026\u4f60\u5c31\u522b\u9192\u6765\u4e86\uff08\u8138\u7ea2\uff09", 
            "\uff08\u8138\u7ea2\uff09\u2026\u2026\u55ef\u3002"
        }, {
            "\u795d\u8d3a\u4f60\uff0c\u6211\u7684\u597d\u670b\u53cb\uff01", 
            "\u670b\u53cb\uff1f", 
            "\u5bf9\u554a\uff01\u867d\u7136\u4f60\u5f88\u53e4\u602a\uff0c\u4f46\u6211\u4e00\u76f4\u628a\u4f60\u5f53\u505a\u6700\u597d\u7684\u670b\u53cb\uff01", 
            "\u2026\u2026\u662f\u4e48\u2026\u2026", 
            "\u6069\u3002\u90a3\u4e48\u518d\u89c1\u4e86\u3002", 
            "\u518d\u89c1\uff01"
        }
    };

    /**
     * No bounds check: an index outside 0 to 29 throws ArrayIndexOutOfBoundsException. For
     * example, getLabel(menuLabelIds[2]) returns uiLabels[4].
     */
    public static final String getLabel(int i)
    {
        return uiLabels[i];
    }

    /**
     * Image.createImage(String) loads a named resource from the application's resources; on any
     * failure this method returns null instead of throwing.
     */
    public static final Image loadImage(String s)
    {
        Image image = null;
        // The catch takes every Exception, so a missing resource and an unreadable image end the
        // same way.
        try
        {
            image = Image.createImage(s);
        }
        catch(Exception exception)
        {
            // Only the resource name is printed and the exception is dropped, so the caller sees
            // just the null result and cannot tell why loading failed.
            System.out.println("Image :\"" + s + "\" load fail.");
        }
        return image;
    }

    // Clears the sign bit so the result is never negative.
    public static int nextRandom()
    {
        // The shift left drops the sign bit and the unsigned shift right fills it with zero. For
        // example, nextInt() returning -1 (all bits set) gives 0xFFFFFFFE and then 0x7FFFFFFF, so
        // results range from 0 to Integer.MAX_VALUE and lose one bit of randomness.
        return random.nextInt() << 1 >>> 1;
    }

    /**
     * Draws the text four times, shifted one pixel left, right, up and down, in color, then once
     * unshifted in fill_color, which gives a one-pixel outline. The same anchor is used for all
     * five draws, so the outline lines up with the centre draw.
     */
    public static void drawOutlinedString(Graphics g, String text, int x, int y, int color, int fill_color, int anchor)
    {
        // The outline colour has to be set before the four offset draws, because drawString uses
        // whatever colour the Graphics currently holds.
        g.setColor(color);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        // Leaves g set to fill_color when the method returns, so a caller drawing more afterwards
        // inherits that colour.
        g.setColor(fill_color);
        // This draw has to come last so the fill covers the overlapping middle of the four offset
        // copies; drawing it first would let the outline paint over it.
        g.drawString(text, x, y, anchor);
    }

    /**
     * The first argument selects a row of dialogueLines (0 to 9) and the second a line within that
     * row, with no bounds check. For example, (4, 1) is valid because row 4 has exactly two lines,
     * while (4, 2) throws ArrayIndexOutOfBoundsException.
     */
    public static final String getDialogueLine(int speakerIndex, int lineIndex)
    {
        return dialogueLines[speakerIndex][lineIndex];
    }

    /**
     * Cuts s into consecutive pieces of length characters, with any shorter remainder as the last
     * piece. For example, a 25-character string with length 11 gives pieces of 11, 11 and 3
     * characters.
     */
    public static String[] splitString(String s, int length)
    {
        // i marks the start of the next piece and ends the loop holding the start of the
        // unconsumed tail.
        int i = 0;
        Vector vector = new Vector();
        String pieces[] = null;
        // The loop runs only while the cut point is strictly inside s. With a 22-character string
        // and length 11, it cuts once at 11, stops at 22, and the tail added after the loop is the
        // second 11-character piece, so no empty trailing piece appears.
        for(int end = length; end < s.length() && end != -1; end += length)
        {
            vector.addElement(s.substring(i, end));
            i = end;
        }

        // Always runs, so the result holds at least one element; an empty s gives an array
        // containing one empty string.
        vector.addElement(s.substring(i));
        // Copies the collected pieces from the Vector into a plain String array, in order.
        pieces = new String[vector.size()];
        for(int k = 0; k < vector.size(); k++)
            pieces[k] = (String)vector.elementAt(k);

        return pieces;
    }

    /**
     * The edges are inclusive: with x = 10 and w = 20, px values of 10 and 30 both count as inside
     * and 31 does not, so the tested area is w + 1 pixels wide and h + 1 pixels tall.
     */
    public static boolean isPointInRect(int x, int y, int w, int h, int px, int py)
    {
        // A negative w or h makes x + w smaller than x (or y + h smaller than y), so every point
        // fails one of these tests and the method returns false.
        if (px < x || px > x + w || py < y || py > y + h)
            return false;
        return true;
    }

    /**
     * Runs once when the class is initialised, before any static method executes, so nextRandom
     * never sees a null random.
     */
    static 
    {
        // The no-argument constructor uses the platform's default seed, so no fixed seed is set
        // for repeatable sequences.
        random = new Random();
    }
}
