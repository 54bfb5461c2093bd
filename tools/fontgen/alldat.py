# Makes /com/galneno/indiui/Table/All.dat (ScriptTable) as the inverse of
# IndicRomanizer: each roman key it writes for a letter maps back to that letter.
# Run: python3 tools/fontgen/alldat.py
import re
SRC = 'src/main/java/unnamed/IndicRomanizer.java'
OUT = 'src/main/resources/com/galneno/indiui/Table/All.dat'
# section letter, IndicRomanizer function, Unicode block, ScriptTable base
SECTIONS = [('h', 'Devanagari', 0x900, 0x900), ('p', 'Gurmukhi', 0xA00, 0xA00), ('g', 'Gujarati', 0xA80, 0xA00),
            ('b', 'Bengali', 0x980, 0x900), ('k', 'Kannada', 0xC80, 0xC00), ('t', 'Tamil', 0xB80, 0xB00),
            ('e', 'Telugu', 0xC00, 0xC00), ('m', 'Malayalam', 0xD00, 0xD00)]
RARE = {0x0D, 0x0E, 0x11, 0x12, 0x45, 0x46, 0x49, 0x4A}
src = open(SRC, encoding='utf-8').read()

def cases(fn):
    body = src[src.index('private static void append' + fn):]
    body = body[:body.index('final int end = sb.length();')]
    out = {}
    for m in re.finditer(r"\n            case '\\u([0-9a-f]{4})': \{(.*?)(?=\n            case '|\n            default)", body, re.S):
        apps = re.findall(r'sb\.append\("([^"]*)"\)', m.group(2))
        if apps and apps[-1]:
            out[int(m.group(1), 16)] = apps[-1]
    return out

keys_out, vals_out = b'', b''
for sec, fn, block, base in SECTIONS:
    table = {}
    def add(key, cp, rare=False):
        if key in table and (rare or table[key][1] is False):
            return
        table[key] = (cp, rare)
    for cp, roman in sorted(cases(fn).items()):
        off = cp - block
        rare = block != 0xB80 and block < 0xC00 and off in RARE
        if 0x04 <= off <= 0x14 or off in (0x60, 0x61):
            add(b'\xff' + roman.encode(), cp, rare)
        else:
            add(roman.encode(), cp, rare)
    for cp, roman in sorted(cases(fn).items()):
        off = cp - block
        if 0x3E <= off <= 0x4C and off != 0x4D:      # typed word-initial, a vowel sign's key gives the vowel
            add(b'\xff' + roman.encode(), cp - 0x38, True)
        if 0x06 <= off <= 0x14:                        # after a consonant a vowel's key gives its sign
            add(roman.encode(), cp + 0x38, True)
    table[b'a'] = (None, False)                        # the inherent vowel writes nothing
    table.setdefault(b'\xffa', (block + 5, False))
    table[b'^'] = ('zwnj', False)
    keys, vals = b'', b''
    for k, (cp, _) in table.items():
        if cp is None: v = 0
        elif cp == 'zwnj': v = 4
        elif cp in (0x964, 0x965): v = 0x44
        else: v = cp - base
        if len(k.lstrip(b'\xff')) > 3 or b':' in k or not 0 <= v < 256 or (v in (0x3A, 0x29, 0x44, 4) and cp not in ('zwnj', 0x964, 0x965)):
            continue                                   # unreachable keys and letters ScriptTable reads as marks
        keys += k + b':'
        vals += bytes([v]) + b':'
    assert b'$' not in keys and b'|' + sec.encode() not in keys
    keys_out += b'$' + sec.encode() + b'\n' + keys
    vals_out += b'|' + sec.encode() + b'\n' + vals
open(OUT, 'wb').write(keys_out + b'$$\n' + vals_out)
print(len(keys_out + vals_out), 'bytes')
