#!/usr/bin/env python3
"""Writes ../resources/lang/en.lng from en.txt beside this script.

en.txt holds one string a line; line N is string id N-1 (LangResources reads 171 of them).
The .lng is what LangResources.loadStrings reads: no header, each string as
DataOutputStream.writeUTF writes it (2-byte big-endian length, then modified UTF-8).
"""
import os
import struct
import sys

COUNT = 171
HERE = os.path.dirname(os.path.abspath(__file__))


def write_utf(s):
    out = bytearray()
    units = s.encode("utf-16-be", "surrogatepass")
    for i in range(0, len(units), 2):
        c = (units[i] << 8) | units[i + 1]
        if 0 < c < 0x80:
            out.append(c)
        elif c < 0x800:  # includes U+0000, written as C0 80
            out += bytes([0xC0 | (c >> 6), 0x80 | (c & 0x3F)])
        else:
            out += bytes([0xE0 | (c >> 12), 0x80 | ((c >> 6) & 0x3F), 0x80 | (c & 0x3F)])
    if len(out) > 0xFFFF:
        raise ValueError("string too long for writeUTF: %r" % s[:40])
    return struct.pack(">H", len(out)) + out


def main():
    src = os.path.join(HERE, "en.txt")
    dst = os.path.join(HERE, "..", "resources", "lang", "en.lng")
    with open(src, encoding="utf-8") as f:
        lines = f.read().split("\n")
    if lines and lines[-1] == "":
        lines.pop()
    lines = [l[:-1] if l.endswith("\r") else l for l in lines]
    if len(lines) != COUNT:
        sys.exit("%s: %d lines, expected %d" % (src, len(lines), COUNT))
    os.makedirs(os.path.dirname(dst), exist_ok=True)
    with open(dst, "wb") as f:
        for line in lines:
            f.write(write_utf(line))
    print("wrote %s (%d strings)" % (os.path.normpath(dst), len(lines)))


if __name__ == "__main__":
    main()
