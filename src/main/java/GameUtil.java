/*
 * Static helpers for the 176 by 204 screen: image loading, small-font layout of centred line
 * blocks, clipped and mirrored image drawing, rectangle overlap, random ranges and record store
 * closing. After drawing, the clipping helpers reset the clip to the full screen, not to the
 * previous clip.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public class GameUtil {

    public static final Font smallFont;
    private static final Random random = new Random();
    public static final String[] contactInfo = {"\u53d1\u884c\u5546:\u793a\u4f8b\u516c\u53f8", "\u5ba2\u670d\u7535\u8bdd:",
            "000-00000000", "\u5ba2\u670d\u90ae\u7bb1:", "game@publisher.example", "\u7f51\u5740:wap.publisher.example"};

    private GameUtil() {
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    public static Image loadImage(String path) {
        Image img = null;
        if (path.indexOf("/images") != -1) {
            // Paths containing "/images" lose their first 7 characters; for example,
            // "/images/over.png" becomes "/over.png". A failed load returns null.
            path = path.substring(7);
        }
        try {
            img = Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    // Closes a store that may not have opened (null); false when the close fails
    public static boolean closeStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean intersects(int x1, int y1, int width1, int height1, int x2,
            int y2, int width2, int height2) {
        // Touching edges count as overlap: x1 0 with width 10 and x2 10 gives 0 + 10 >= 10, so
        // true.
        if (x1 + width1 >= x2 && x1 <= x2 + width2 && y1 + height1 >= y2 && y1 <= y2 + height2) {
            return true;
        }
        return false;
    }

    // Lines containing "T" are centered individually, without their first character
    public static void drawTextLines(Graphics graphics, String[] textLines, int startIndex, int endIndex, int padding) {
        int maxWidth = maxWidth(textLines, startIndex, endIndex, smallFont);
        int xStart = (176 - maxWidth) / 2;
        // The line count divides the height left after padding, so endIndex must exceed
        // startIndex. For example, padding 20 with 8 lines gives 164 / 8 = 20 px per line.
        int spacing = (204 - 2 * padding) / (endIndex - startIndex);
        graphics.setColor(16776960);
        graphics.setFont(smallFont);
        int lineIndex = startIndex;
        int yPos = 0;
        while (lineIndex < endIndex && lineIndex < textLines.length) {
            if (textLines[lineIndex].indexOf("T") != -1) {
                String trimmed = textLines[lineIndex].substring(1, textLines[lineIndex].length());
                graphics.drawString(trimmed, (176 - smallFont.stringWidth(trimmed)) / 2, padding + yPos * spacing, 0);
            } else {
                // Ordinary lines share one left edge, which centres the widest of them.
                graphics.drawString(textLines[lineIndex], xStart, padding + yPos * spacing, 0);
            }
            lineIndex++;
            yPos++;
        }
    }

    public static void drawLines(Graphics graphics, String[] lines, int yOffset) {
        int lineHeight = smallFont.getHeight();
        graphics.setColor(16776960);
        graphics.setFont(smallFont);
        // The block shares one left edge that centres its widest line, and rows step by the font
        // height.
        int xStart = (176 - maxWidth(lines, 0, lines.length, smallFont)) / 2;
        int lineIndex = 0;
        int yPos = 0;
        while (lineIndex < lines.length) {
            graphics.drawString(lines[lineIndex], xStart, yOffset + yPos * lineHeight, 0);
            lineIndex++;
            yPos++;
        }
    }

    private static int maxWidth(String[] lines, int startIndex, int endIndex, Font font) {
        int maxWidth = 0;
        int i = startIndex;
        while (i < endIndex && i < lines.length) {
            // Lines containing "T" are ignored, so the result is 0 when every line has one.
            if (lines[i].indexOf("T") == -1 && maxWidth < font.stringWidth(lines[i])) {
                maxWidth = font.stringWidth(lines[i]);
            }
            i++;
        }
        return maxWidth;
    }

    public static void drawImageClip(Graphics graphics, Image image, int x, int y, int cropX, int cropY, int cropW, int cropH) {
        graphics.setClip(x, y, cropW, cropH);
        graphics.drawImage(image, x - cropX, y - cropY, 0);
        graphics.setClip(0, 0, 176, 204);
    }

    public static void drawImageFlipped(Graphics graphics, Image image, int x, int y, int cropX, int cropY, int cropW, int cropH) {
        int adjustedCropX = image.getWidth() - cropX - cropW;
        graphics.setClip(x, y, cropW, cropH);
        // Mirroring moves the wanted columns to width - cropX - cropW; for example, width 100,
        // cropX 10 and cropW 20 put them at 70.
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x - adjustedCropX, y - cropY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 176, 204);
    }

    public static int randomInt(int min, int max) {
        // Both bounds are inclusive: min 2 and max 5 take the remainder modulo 4, whose absolute
        // value 0 to 3 becomes 2 to 5.
        return Math.abs(random.nextInt() % (max - min + 1)) + min;
    }

    static {
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
}
