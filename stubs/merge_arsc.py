#!/usr/bin/env python3
# Build step: merges a second aapt-built resource package (the phone platform stand-in's resources,
# stubs/platform-res) into the app's resource APK under another package id (0x02), so resources
# the app names by platform number (0x02tteeee) resolve under Robolectric.
# aapt always builds a package as 0x7f; this moves the second package's chunk into the first
# table, appends its strings to the global string pool (shifting its string values), sets its id,
# and stores its files under res/libNN/.
# usage: merge_arsc.py APP_APK LIB_APK OUT_APK PACKAGE_ID   (OUT_APK may be APP_APK)
import struct, sys, zipfile

RES_STRING_POOL_TYPE, RES_TABLE_TYPE, RES_TABLE_PACKAGE_TYPE, RES_TABLE_TYPE_TYPE = 0x0001, 0x0002, 0x0200, 0x0201
UTF8_FLAG = 0x100
TYPE_STRING = 0x03


def chunks(buf, pos, end):
    while pos < end:
        t, hs, sz = struct.unpack_from('<HHI', buf, pos)
        yield pos, t, hs, sz
        pos += sz


def read_pool(buf, pos):
    """Returns (strings, styles); styles are the raw span arrays (bytes), one per styled string."""
    t, hs, sz, count, scount, flags, sstart, stystart = struct.unpack_from('<HHIIIIII', buf, pos)
    utf8 = flags & UTF8_FLAG
    offs = struct.unpack_from('<%dI' % count, buf, pos + hs)
    strings = []
    for o in offs:
        p = pos + sstart + o
        if utf8:
            n = buf[p]; p += 1
            if n & 0x80: p += 1
            n = buf[p]; p += 1
            if n & 0x80: n = ((n & 0x7f) << 8) | buf[p]; p += 1
            strings.append(bytes(buf[p:p + n]).decode('utf-8'))
        else:
            n = struct.unpack_from('<H', buf, p)[0]; p += 2
            if n & 0x8000: n = ((n & 0x7fff) << 16) | struct.unpack_from('<H', buf, p)[0]; p += 2
            strings.append(bytes(buf[p:p + 2 * n]).decode('utf-16-le'))
    styles = []
    if scount:
        soffs = struct.unpack_from('<%dI' % scount, buf, pos + hs + 4 * count)
        for o in soffs:
            p = start = pos + stystart + o
            while struct.unpack_from('<I', buf, p)[0] != 0xFFFFFFFF:  # spans: name, first, last
                p += 12
            styles.append(bytes(buf[start:p + 4]))
    return strings, styles


def write_pool(strings, styles):
    data = bytearray(); offs = []
    for s in strings:
        offs.append(len(data)); b = s.encode('utf-8'); u = len(s.encode('utf-16-le')) // 2
        for n in (u, len(b)):
            data += bytes([0x80 | (n >> 8), n & 0xff]) if n > 0x7f else bytes([n])
        data += b + b'\0'
    while len(data) % 4: data += b'\0'
    sdata = bytearray(); soffs = []
    for st in styles:
        soffs.append(len(sdata)); sdata += st
    if styles: sdata += struct.pack('<II', 0xFFFFFFFF, 0xFFFFFFFF)
    hs = 28
    sstart = hs + 4 * len(strings) + 4 * len(styles)
    stystart = sstart + len(data) if styles else 0
    size = sstart + len(data) + len(sdata)
    head = struct.pack('<HHIIIIII', RES_STRING_POOL_TYPE, hs, size, len(strings), len(styles), UTF8_FLAG, sstart, stystart)
    return head + struct.pack('<%dI' % len(strings), *offs) + struct.pack('<%dI' % len(styles), *soffs) + data + sdata


def shift_string_values(pkg, shift):
    """Adds shift to every TYPE_STRING value in the package's type chunks."""
    hs = struct.unpack_from('<H', pkg, 2)[0]
    for pos, t, chs, sz in chunks(pkg, hs, len(pkg)):
        if t != RES_TABLE_TYPE_TYPE: continue
        count, estart = struct.unpack_from('<II', pkg, pos + 12)
        offs = struct.unpack_from('<%dI' % count, pkg, pos + chs)
        for o in offs:
            if o == 0xFFFFFFFF: continue
            e = pos + estart + o
            esize, eflags = struct.unpack_from('<HH', pkg, e)
            if eflags & 1:  # map entry: count at +12, then name/value pairs of 12 bytes
                n = struct.unpack_from('<I', pkg, e + 12)[0]; m = e + esize
                for i in range(n):
                    if pkg[m + 7] == TYPE_STRING:
                        struct.pack_into('<I', pkg, m + 8, struct.unpack_from('<I', pkg, m + 8)[0] + shift)
                    m += 12
            else:
                v = e + esize
                if pkg[v + 3] == TYPE_STRING:
                    struct.pack_into('<I', pkg, v + 4, struct.unpack_from('<I', pkg, v + 4)[0] + shift)


def split(table):
    hs = struct.unpack_from('<H', table, 2)[0]; pool = None; pkgs = []
    for pos, t, chs, sz in chunks(table, hs, len(table)):
        if t == RES_STRING_POOL_TYPE: pool = read_pool(table, pos)
        elif t == RES_TABLE_PACKAGE_TYPE: pkgs.append(bytearray(table[pos:pos + sz]))
    return pool, pkgs


def main(app_apk, lib_apk, out_apk, pkg_id):
    with zipfile.ZipFile(app_apk) as za, zipfile.ZipFile(lib_apk) as zb:
        app_files = [(i, za.read(i.filename)) for i in za.infolist()]
        lib_files = [(i, zb.read(i.filename)) for i in zb.infolist()]
    app_arsc = dict((i.filename, d) for i, d in app_files)['resources.arsc']
    lib_arsc = dict((i.filename, d) for i, d in lib_files)['resources.arsc']
    (strings_a, styles_a), pkgs_a = split(bytearray(app_arsc))
    (strings_b, styles_b), pkgs_b = split(bytearray(lib_arsc))
    assert not styles_b, 'styled strings in the second package are not handled'
    prefix = 'res/lib%02x/' % pkg_id
    strings_b = [prefix + s[4:] if s.startswith('res/') else s for s in strings_b]
    for p in pkgs_b:
        shift_string_values(p, len(strings_a))
        struct.pack_into('<I', p, 8, pkg_id)
    body = write_pool(strings_a + strings_b, styles_a) + b''.join(pkgs_a + pkgs_b)
    table = struct.pack('<HHII', RES_TABLE_TYPE, 12, 12 + len(body), len(pkgs_a) + len(pkgs_b)) + body
    with zipfile.ZipFile(out_apk, 'w') as out:
        zi = zipfile.ZipInfo('resources.arsc', (1980, 1, 1, 0, 0, 0))
        zi.compress_type = zipfile.ZIP_STORED
        out.writestr(zi, bytes(table))
        for i, d in app_files:
            if i.filename != 'resources.arsc': out.writestr(i, d)
        for i, d in lib_files:
            if i.filename.startswith('res/'):
                out.writestr(prefix + i.filename[4:], d, zipfile.ZIP_DEFLATED)


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2], sys.argv[3], int(sys.argv[4], 0))
