package unnamed;

import java.io.DataInputStream;

public final class TamilInputDecoder extends CharReader {

    public final void reset() {
        prefixCount = 0;
        glyphCount = 0;
        sticky = true;
        buffer[5] = buffer[6] = buffer[0] = buffer[1] = buffer[2] = buffer[3] = buffer[4] = 0;
        state = 3;
        lastKey = 255;
        pendingM = false;
    }

    private final void setChar(char cc) {
        glyphs[glyphCount].character = cc;
        glyphs[glyphCount].flags = 0;
        clusterWidth += glyphWidths[cc - 32];
        glyphCount++;
    }

    private final void emit() {
        if ((buffer[4] != 0) || (buffer[5] == 0)) {
            glyphCount = 0;
            for (int k1 = 0; k1 <= 6; k1++) {
                if (buffer[k1] != 0) {
                    // slots 0..2 hold prefixes, looked up in the second table with a 128 offset
                    char table[] = k1 < 0 || k1 > 2 ? ruleSetA : ruleSetB;
                    int i1 = k1 < 0 || k1 > 2 ? buffer[k1] : buffer[k1] - 128;
                    setChar(table[i1]);
                }
            }
            if (glyphCount > 0) {
                glyphs[glyphCount - 1].flags |= 1;
            }
        }
    }

    // Normalises the syllable buffer, then lays out its glyphs.
    private final void applyRules() {
        switch (buffer[5]) {
            case 17:
                buffer[3] = '\266';
                buffer[5] = '\261';
                break;

            case 19:
                buffer[3] = '\266';
                buffer[5] = '\217';
                // fall through

            case 177:
                switch (buffer[4]) {
                    case 133:
                        if (!sticky) {
                            buffer[4] = 153;
                            buffer[5] = 0;
                        }
                        break;

                    case 145:
                        if (!sticky) {
                            buffer[4] = 154;
                            buffer[5] = 0;
                        }
                        break;

                    case 144:
                        if (!sticky) {
                            buffer[4] = 155;
                            buffer[5] = 0;
                        }
                        break;
                }
                break;

            case 18:
                buffer[3] = '\267';
                buffer[5] = '\261';
                break;

            case 222:
                if (buffer[4] != '\376') {
                    buffer[4] = (char) (buffer[4] + 64);
                    buffer[5] = 0;
                }
                break;

            case 223:
                if (buffer[4] != '\376') {
                    buffer[4] = (char) (buffer[4] + 96);
                    buffer[5] = 0;
                }
                break;

            case 252:
                switch (buffer[4]) {
                    case 148:
                    case 150:
                        buffer[5] = '\276';
                        break;

                    case 146:
                    case 147:
                    case 149:
                        buffer[5] = '\277';
                        break;

                    default:
                        if (buffer[4] != '\376') {
                            buffer[4] = (char) (buffer[4] - 32);
                            buffer[5] = 0;
                        }
                        break;
                }
                break;

            case 253:
                switch (buffer[4]) {
                    case 148:
                    case 150:
                        buffer[5] = '\275';
                        break;

                    case 146:
                    case 147:
                    case 149:
                        buffer[5] = '\257';
                        break;

                    default:
                        if (buffer[4] != '\376') {
                            buffer[4] = (char) (buffer[4] - 64);
                            buffer[5] = 0;
                        }
                        break;
                }
                break;
        }
        if (buffer[3] == '\270') {
            switch (buffer[4]) {
                case 133:
                case 140:
                case 143:
                case 145:
                    if (!sticky) {
                        buffer[3] = '\234';
                    }
                    break;

                default:
                    break;
            }
        }
        if (buffer[4] == 16) {
            buffer[4] = '\251';
            buffer[5] = '\217';
        }
        if (prefixCount == 1 && buffer[0] == 146 && buffer[4] == 235) {
            buffer[0] = 0;
            buffer[4] = '\253';
        }
        clusterWidth = 0;
        emit();
    }

    public final int shape() {
        if (buffer[4] == 254) {
            applyRules();
            reset();
            return clusterWidth;
        }
        if (lastKey >= 62 && lastKey <= 76 && current >= '>' && current <= 'M' || lastKey >= 2 && lastKey <= 3 && (current >= '=' && current <= 'M' || current >= '\002' && current <= '\003')) {
            if (current == 77 && !pendingM) {
                pendingM = true;
                lastKey = current;
            }
            applyRules();
            reset();
            return clusterWidth;
        }
        code = charMap[current];
        int i = current;
        if (current == 77 && !pendingM) {
            pendingM = true;
            lastKey = current;
            return 0;
        }
        if (pendingM) {
            pendingM = false;
            if (buffer[4] == 0) {
                buffer[4] = '\376';
                buffer[5] = '\373';
                applyRules();
                reset();
                return clusterWidth;
            }
            switch (current) {
                case 0:
                case 2:
                case 3:
                case 62:
                case 63:
                case 64:
                case 65:
                case 66:
                case 67:
                case 70:
                case 71:
                case 72:
                case 74:
                case 75:
                case 76:
                case 227:
                case 231:
                    buffer[0 + prefixCount] = buffer[4];
                    buffer[4] = 0;
                    prefixCount++;
                    state = 0;
                    applyRules();
                    reset();
                    return clusterWidth;

                case 125:
                case 126:
                    lastKey = 255;
                    buffer[0 + prefixCount] = buffer[4];
                    buffer[4] = 0;
                    prefixCount++;
                    state = 0;
                    applyRules();
                    reset();
                    return clusterWidth;

                default:
                    buffer[0 + prefixCount] = buffer[4];
                    buffer[4] = 0;
                    prefixCount++;
                    state = 0;
                    break;
            }
        }
        lastKey = i;
        int j = charClass[code];
        if (state >= 4 && j <= 4) {
            applyRules();
            reset();
            return clusterWidth;
        }
        if (state == 0 && code == 148 && buffer[(0 + prefixCount) - 1] == 128) {
            code = 150;
            buffer[(0 + prefixCount) - 1] = 0;
            prefixCount--;
        }
        switch (j) {
            case 5:
                if (buffer[4] == 0) {
                    buffer[4] = '\376';
                }
                if (current == 2 && buffer[5] != 0) {
                    buffer[6] = buffer[5];
                }
                buffer[5] = code;
                break;

            case 6:
                if (buffer[4] == 0) {
                    buffer[4] = '\376';
                }
                buffer[3] = code;
                break;

            case 4:
                buffer[4] = code;
                break;
        }
        state = j;
        return 0;
    }

    private boolean sticky;
    private boolean pendingM;

    public TamilInputDecoder() {
        atEnd = false;
        position = 0;
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/fontengine/data/tamctable.dat"));
            byte data[] = StringUtils.readAll(stream);
            int j = 0;
            int k = (256 * (0xff & data[j]) + (0xff & data[j + 1]));
            j += 2;
            charMap = new char[k];
            for (int i = 0; i < k; i++) {
                int i1 = 0xff & data[j];
                int k1 = 0xff & data[j + 1];
                charMap[i] = (char) (256 * i1 + k1);
                j += 2;
            }

            int l = (256 * (0xff & data[j]) + (0xff & data[j + 1]));
            j += 2;
            charClass = new int[l];
            for (int j1 = 0; j1 < l; j1++) {
                int i2 = 0xff & data[j];
                int k2 = 0xff & data[j + 1];
                charClass[j1] = 256 * i2 + k2;
                j += 2;
            }

            int i1 = (256 * (0xff & data[j]) + (0xff & data[j + 1]));
            j += 2;
            ruleSetA = new char[i1];
            for (int k1 = 0; k1 < i1; k1++) {
                int l2 = 0xff & data[j];
                int i3 = 0xff & data[j + 1];
                ruleSetA[k1] = (char) (256 * l2 + i3);
                j += 2;
            }

            int j2 = (256 * (0xff & data[j]) + (0xff & data[j + 1]));
            j += 2;
            ruleSetB = new char[j2];
            for (int l1 = 0; l1 < j2; l1++) {
                int j3 = 0xff & data[j];
                int k3 = 0xff & data[j + 1];
                ruleSetB[l1] = (char) (256 * j3 + k3);
                j += 2;
            }

            stream.close();
        } catch (Exception e) {
            return;
        }
    }

    private char ruleSetB[];
    public char charMap[];
    private int charClass[];
    private char ruleSetA[];
    private int state;
    private int glyphCount;
    private int prefixCount;
    private int lastKey;
}
