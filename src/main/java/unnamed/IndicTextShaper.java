package unnamed;

import java.io.DataInputStream;

public final class IndicTextShaper extends CharReader {
    private int glyphCount;
    private int extraCount;
    private boolean escaped;
    private char lastChar;
    private boolean needsFix;
    public char[] charMap;
    private char[] compMap;
    private int splitIndex;
    private int outputCount;

    public IndicTextShaper() {
        atEnd = false;
        super.position = 0;
        try {
            // two tables, each a 16-bit count followed by big-endian 16-bit entries
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/fontengine/data/punctable.dat"));
            byte[] data = StringUtils.readAll(in);
            int idx = 0;
            int count = ((data[idx] & 0xff) * 256 + (data[idx + 1] & 0xff));
            idx += 2;
            charMap = new char[count];
            for (int i = 0; i < count; i++) {
                int c1 = data[idx] & 0xff;
                int c2 = data[idx + 1] & 0xff;
                charMap[i] = (char) (c1 * 256 + c2);
                idx += 2;
            }
            count = ((data[idx] & 0xff) * 256 + (data[idx + 1] & 0xff));
            idx += 2;
            compMap = new char[count];
            for (int i = 0; i < count; i++) {
                int c1 = data[idx] & 0xff;
                int c2 = data[idx + 1] & 0xff;
                compMap[i] = (char) (c1 * 256 + c2);
                idx += 2;
            }
            in.close();
        } catch (Exception e) {

        }
    }

    private final void appendGlyph(char ch) {
        glyphs[outputCount].character = ch;
        super.clusterWidth += glyphWidths[ch - 32];
        switch (ch) {
            case '\u00aa':
            case '\u00ab':
            case '\u00ac':
            case '\u00ae':
            case '\u00af':
            case 't':
            case 'u':
            case 'v':
            case 'w':
                glyphs[outputCount].flags = 2;
                break;
            default:
                glyphs[outputCount].flags = 0;
                break;
        }
        outputCount++;
    }

    private final void arrangeGlyphs() {
        outputCount = 0;
        int r = 0;
        switch (buffer[2]) {
            case '[':
            case 'S':
                r = 1;
                break;
        }
        for (int i = 0; i <= 9; i++) {
            if (buffer[i] != 0) {
                switch (i) {
                    case 7:
                    case 8:
                    case 9:
                        appendGlyph(buffer[i]);
                        appendGlyph('\u00a0');
                        break;
                }
            }
        }
        for (int i = 0; i <= 9; i++) {
            if (buffer[i] != 0) {
                switch (buffer[i]) {
                    case '\u00a7':
                    case 'p':
                    case 'r':
                    case 's':
                    case 't':
                    case 'v':
                        if (r == 1) {
                            appendGlyph('\u00be');
                        }
                        r = 0;
                        break;
                }
            }
            switch (i) {
                case 7:
                case 8:
                case 9:
                    break;
                default:
                    if (buffer[i] != 0) {
                        appendGlyph(buffer[i]);
                    }
                    break;
            }
        }
        if (r == 1) {
            appendGlyph('\u00be');
        }
        if (outputCount > 0) {
            glyphs[outputCount - 1].flags = glyphs[outputCount - 1].flags | 1;
        }
    }

    private final void fixSigns() {
        for (int i = 0; i <= 3; i++) {
            switch (buffer[3 + i]) {
                case 'y':
                case '{':
                case '}':
                case '\u00a1':
                    buffer[3 + i] = (char) (buffer[3 + i] + 1);
                    buffer[3 + splitIndex] = 0;
                    break;
                case 'r':
                    buffer[3 + i] = 's';
                    buffer[3 + splitIndex] = 0;
                    break;
            }
        }
        if (buffer[2] == 'C') {
            buffer[2] = 'D';
            buffer[3 + splitIndex] = 0;
        }
        if ((buffer[2] == 'F') || (buffer[2] == 'G') || (buffer[2] == 'E')) {
            buffer[3] = '\u00a4';
            buffer[3 + splitIndex + 1] = 0;
        }
    }

    private final void finishCluster() {
        super.clusterWidth = 0;
        if (needsFix) {
            fixSigns();
        }
        if ((buffer[6] != 0) && (glyphCount != 0)) {
            switch (buffer[3 + glyphCount - 1]) {
                case '\u00a1':
                case '\u00a2':
                case '\u00a3':
                case '\u00a4':
                case '\u00a5':
                case '\u00a6':
                case 'r':
                case 's':
                case 'y':
                case 'z':
                case '{':
                case '|':
                case '}':
                case '~':
                    buffer[6] = '\u00a8';
                    break;
            }
        }
        arrangeGlyphs();
        if (buffer[2] == (char) 255 && super.clusterWidth == 0) {
            super.clusterWidth = 1;
        }
    }

    public final int shape() {
        if (buffer[2] == '\u00c1') {
            finishCluster();
            reset();
            return super.clusterWidth;
        } else if (((lastChar >= '=') && (lastChar <= 'L') && (current >= '=') && (current <= 'M')) || ((lastChar >= 1) && (lastChar <= 3) && (((current >= '<') && (current <= 'M')) || ((current >= 1) && (current <= 3)))) || ((lastChar == 60) && (current == 60))) {
            if ((current == 'M') && (!escaped)) {
                escaped = true;
                lastChar = current;
            }
            finishCluster();
            reset();
            return super.clusterWidth;
        }
        code = charMap[current];
        if ((code == '\u00b0') && (!escaped)) {
            escaped = true;
            lastChar = current;
            return 0;
        }
        if (escaped) {
            escaped = false;
            switch (current) {
                case '}':
                    code = '\u00a0';
                    break;
                case '~':
                    code = '\u00ff';
                    if (buffer[2] != 0) {
                        buffer[7 + extraCount] = buffer[2];
                        buffer[2] = 0;
                        extraCount++;
                    }
                    if ((extraCount <= 2) && (current != 0)) {
                    } else {
                        finishCluster();
                        reset();
                        return super.clusterWidth;
                    }
                    break;
                default:
                    if (buffer[2] == 0) {
                        buffer[2] = '\u00c1';
                        buffer[3 + glyphCount] = '\u00a0';
                        finishCluster();
                        reset();
                        return super.clusterWidth;
                    } else if (buffer[2] == charMap[current]) {
                        buffer[1] = '\u00a7';
                        code = 0;
                        lastChar = current;
                        return 0;
                    } else {
                        switch (code) {
                            case 'a':
                                code = 'b';
                                break;
                            case 'c':
                                if (buffer[2] == 72) {
                                    buffer[2] = '\u00ad';
                                    code = 0;
                                    lastChar = current;
                                    return 0;
                                } else {
                                    code = '\u00ac';
                                    break;
                                }
                            case 'e':
                                code = '\u00ab';
                                break;
                            case 'h':
                                code = '\u00aa';
                                if (buffer[2] == 109) {
                                    buffer[2] = '\u00c0';
                                    code = 0;
                                    lastChar = current;
                                    return 0;
                                }
                                break;
                            default:
                                code = charMap[current];
                                if (buffer[2] != 0) {
                                    buffer[7 + extraCount] = buffer[2];
                                    buffer[2] = 0;
                                    extraCount++;
                                }
                                if ((extraCount <= 2) && (current != 0)) {
                                } else {
                                    finishCluster();
                                    reset();
                                    return super.clusterWidth;
                                }
                                break;
                        }
                        break;
                    }
            }
        }
        char c2 = compMap[code];
        if ((lastChar != 'M') && (lastChar != '~') && (lastChar != '\u00ff') && ((((current >= 5) && (current <= ';')) || ((current >= 'N') && (current <= 'o'))) || ((current == 0) || ((current >= 'r') && (current <= 127))))) {
            finishCluster();
            reset();
            return super.clusterWidth;
        }
        lastChar = current;
        switch (c2) {
            case '\0':
            case '\t':
                if (buffer[2] == 0) {
                    buffer[2] = '\u00c1';
                }
                buffer[0] = code;
                break;
            case '\u0002':
                switch (code) {
                    case '\b':
                        buffer[2] = 'B';
                        buffer[3] = 'y';
                        glyphCount = 1;
                        break;
                    case '\u0007':
                        buffer[2] = 'B';
                        buffer[3] = 'r';
                        glyphCount = 1;
                        break;
                    case '\n':
                        buffer[2] = 'A';
                        buffer[3] = '{';
                        glyphCount = 1;
                        break;
                    case '\u000b':
                        buffer[2] = 'A';
                        buffer[3] = '\u00a1';
                        glyphCount = 1;
                        break;
                    case '\u0006':
                        buffer[2] = 'B';
                        buffer[0] = 'q';
                        break;
                    case '\u0005':
                        buffer[2] = 'A';
                        buffer[3] = 'p';
                        glyphCount = 1;
                        break;
                    default:
                        buffer[2] = code;
                        break;
                }
                break;
            case '\u0003':
                if (buffer[2] == 0) {
                    buffer[2] = '\u00c1';
                }
                if (code == '\u00b1') {
                    switch (buffer[2]) {
                        case 73:
                            buffer[2] = 'i';
                            break;
                        case 74:
                            buffer[2] = 'j';
                            break;
                        case 79:
                            buffer[2] = 'k';
                            break;
                        case 93:
                            buffer[2] = 'l';
                            break;
                        case 84:
                            buffer[2] = 'm';
                            break;
                        case 85:
                            buffer[2] = 'm';
                            buffer[3 + glyphCount] = '\u00aa';
                            glyphCount++;
                            break;
                        case 100:
                            buffer[2] = '\u00b4';
                            break;
                        default:
                            buffer[3 + glyphCount] = '\u00b1';
                            glyphCount++;
                            break;
                    }
                } else {
                    buffer[3 + glyphCount] = code;
                    glyphCount++;
                }
                if (code == '\u00a5') {
                    if (glyphCount > 0) {
                        switch (buffer[3 + glyphCount - 2]) {
                            case '{':
                            case '}':
                            case '\u00a1':
                            case 'p':
                            case 'r':
                            case 'y':
                            case 'z':
                                code = '\u00a3';
                                buffer[3 + glyphCount - 1] = '\u00a3';
                                break;
                        }
                    }
                    if ((buffer[2] == 'F') || (buffer[2] == 'G') || (buffer[2] == 'E')) {
                        code = '\u00a3';
                        buffer[3 + glyphCount - 1] = '\u00a3';
                    }
                }
                if (code == '\u00a3') {
                    needsFix = true;
                    splitIndex = glyphCount - 1;
                }
                if ((code == '\u00a5') && (glyphCount > 1)) {
                    switch (buffer[3 + glyphCount - 2]) {
                        case '{':
                        case '}':
                        case '\u00a1':
                        case 'r':
                        case 'y':
                            buffer[3 + glyphCount - 1] = '\u00a6';
                            break;
                    }
                }
                if (glyphCount > 3) {
                    finishCluster();
                    reset();
                    return super.clusterWidth;
                }
                break;
            default:
                break;
        }
        return 0;
    }

    public final void reset() {
        glyphCount = 0;
        extraCount = 0;
        escaped = false;
        lastChar = '\u00ff';
        needsFix = false;
        for (int i = 0; i <= 9; i++) {
            buffer[i] = 0;
        }
        lastChar = '\u00ff';
    }
}
