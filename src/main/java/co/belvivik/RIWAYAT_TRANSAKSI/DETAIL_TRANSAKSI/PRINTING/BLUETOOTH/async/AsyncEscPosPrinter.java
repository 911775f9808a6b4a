/*
 * A receipt to print on an ESC/POS thermal printer: the printer's size (dpi, paper width in mm,
 * characters per line), the device to print on (null: the first paired printer) and the formatted
 * text. getEscPosBytes() turns the text into printer commands. Each line may hold [L], [C] or [R]
 * columns (a line without one is [L]; several split the line into equal columns), the tags <b>, <u>
 * and <font size='normal|big'> with their closing tags, or one <img>hex</img> made by
 * PrinterTextParserImg.bitmapToHexadecimalString.
 */
package co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.async;

import android.bluetooth.BluetoothDevice;

import co.belvivik.RIWAYAT_TRANSAKSI.DETAIL_TRANSAKSI.PRINTING.BLUETOOTH.textparser.PrinterTextParserImg;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AsyncEscPosPrinter {

    private static final Pattern COLUMN = Pattern.compile("\\[([LCR])\\]");
    private static final Pattern TAG = Pattern.compile("<(/?)(b|u|font)(?:\\s+size=['\"]?([\\w-]*)['\"]?)?\\s*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMAGE = Pattern.compile("<img>([0-9A-Fa-f]*)</img>");

    private final BluetoothDevice printerDevice;
    private final int printerDpi;
    private final float printerWidthMM;
    private final int printerNbrCharactersPerLine;
    private final ArrayList<String> textsToPrint = new ArrayList<>();

    // style asked for by the tags and style last sent to the printer
    private boolean bold, underline, big, sentBold, sentUnderline, sentBig;
    private int sentAlign;

    public AsyncEscPosPrinter(BluetoothDevice printerDevice, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
        this.printerDevice = printerDevice;
        this.printerDpi = printerDpi;
        this.printerWidthMM = printerWidthMM;
        this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
    }

    public AsyncEscPosPrinter addTextToPrint(String text) {
        textsToPrint.add(text);
        return this;
    }

    public BluetoothDevice getPrinterDevice() {
        return printerDevice;
    }

    public int getPrinterDpi() {
        return printerDpi;
    }

    public int getPrinterWidthPx() {
        return Math.round(printerWidthMM / 25.4f * printerDpi);
    }

    public int getPrinterNbrCharactersPerLine() {
        return printerNbrCharactersPerLine;
    }

    public ArrayList<String> getTextsToPrint() {
        return textsToPrint;
    }

    public byte[] getEscPosBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bold = underline = big = sentBold = sentUnderline = sentBig = false;
        sentAlign = 0;
        write(out, 0x1B, 0x40); // ESC @: reset the printer
        for (String text : textsToPrint) {
            String[] lines = text.split("\n", -1);
            // a text ending with \n has ended its last line
            int count = text.endsWith("\n") ? lines.length - 1 : lines.length;
            for (int i = 0; i < count; i++) {
                printLine(out, lines[i]);
            }
        }
        write(out, 0x1B, 0x64, 4); // ESC d 4: feed the receipt out to tear it off
        return out.toByteArray();
    }

    private void printLine(ByteArrayOutputStream out, String line) {
        ArrayList<Character> aligns = new ArrayList<>();
        ArrayList<String> columns = new ArrayList<>();
        Matcher matcher = COLUMN.matcher(line);
        char align = 'L';
        int textStart = 0;
        while (matcher.find()) {
            if (textStart > 0 || matcher.start() > 0) {
                aligns.add(align);
                columns.add(line.substring(textStart, matcher.start()));
            }
            align = matcher.group(1).charAt(0);
            textStart = matcher.end();
        }
        aligns.add(align);
        columns.add(line.substring(textStart));

        for (int i = 0; i < columns.size(); i++) {
            Matcher image = IMAGE.matcher(columns.get(i));
            if (image.find()) {
                // a raster image feeds the paper by its own height: no line feed after it
                setAlign(out, aligns.get(i));
                byte[] bytes = PrinterTextParserImg.hexadecimalStringToBytes(image.group(1));
                out.write(bytes, 0, bytes.length);
                return;
            }
        }
        if (columns.size() == 1) {
            setAlign(out, align);
            writeText(out, columns.get(0));
        } else {
            setAlign(out, 'L');
            int count = columns.size();
            int base = printerNbrCharactersPerLine / count;
            for (int i = 0; i < count; i++) {
                int width = i == count - 1 ? printerNbrCharactersPerLine - base * (count - 1) : base;
                int free = Math.max(0, width - writeText(null, columns.get(i)));
                int before = aligns.get(i) == 'R' ? free : aligns.get(i) == 'C' ? free / 2 : 0;
                writeSpaces(out, before);
                writeText(out, columns.get(i));
                if (i < count - 1) {
                    writeSpaces(out, free - before);
                }
            }
        }
        out.write(0x0A); // LF
    }

    private void setAlign(ByteArrayOutputStream out, char align) {
        int code = align == 'C' ? 1 : align == 'R' ? 2 : 0;
        if (code != sentAlign) {
            write(out, 0x1B, 0x61, code); // ESC a n
            sentAlign = code;
        }
    }

    /**
     * Writes the text with its tags applied and returns its width in normal characters (big ones
     * count twice). With out null it only measures and leaves the style as it was.
     */
    private int writeText(ByteArrayOutputStream out, String text) {
        boolean wasBold = bold, wasUnderline = underline, wasBig = big;
        int width = 0;
        int position = 0;
        Matcher matcher = TAG.matcher(text);
        while (true) {
            boolean found = matcher.find();
            String chunk = text.substring(position, found ? matcher.start() : text.length());
            width += chunk.length() * (big ? 2 : 1);
            if (out != null) {
                writeChars(out, chunk);
            }
            if (!found) {
                break;
            }
            boolean opening = matcher.group(1).isEmpty();
            String tag = matcher.group(2).toLowerCase();
            if (tag.equals("b")) {
                bold = opening;
            } else if (tag.equals("u")) {
                underline = opening;
            } else {
                big = opening && "big".equalsIgnoreCase(matcher.group(3));
            }
            position = matcher.end();
        }
        if (out == null) {
            bold = wasBold;
            underline = wasUnderline;
            big = wasBig;
        }
        return width;
    }

    /** Column padding, written plain so it is neither underlined nor double width. */
    private void writeSpaces(ByteArrayOutputStream out, int count) {
        boolean wasBold = bold, wasUnderline = underline, wasBig = big;
        bold = underline = big = false;
        StringBuilder spaces = new StringBuilder();
        for (int i = 0; i < count; i++) {
            spaces.append(' ');
        }
        writeChars(out, spaces.toString());
        bold = wasBold;
        underline = wasUnderline;
        big = wasBig;
    }

    private void writeChars(ByteArrayOutputStream out, String chars) {
        if (chars.isEmpty()) {
            return;
        }
        if (bold != sentBold) {
            write(out, 0x1B, 0x45, bold ? 1 : 0); // ESC E n
            sentBold = bold;
        }
        if (underline != sentUnderline) {
            write(out, 0x1B, 0x2D, underline ? 1 : 0); // ESC - n
            sentUnderline = underline;
        }
        if (big != sentBig) {
            write(out, 0x1D, 0x21, big ? 0x11 : 0); // GS ! n: double width and height
            sentBig = big;
        }
        byte[] bytes = chars.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }

    private static void write(ByteArrayOutputStream out, int... bytes) {
        for (int b : bytes) {
            out.write(b);
        }
    }
}
