#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml: pins every resource that the Java code names
(R.type.name, through the committed R classes) and that src/main/res defines, to its committed value."""
import os, re
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RJAVA = os.path.join(ROOT, 'src/main/java/com/calbedor/yinchuannews/R.java')
RES = os.path.join(ROOT, 'src/main/res')

values, cls = {}, None
for line in open(RJAVA, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        cls = m.group(1)
    m = re.match(r'\s*public static final int (\w+) = (0x[0-9a-fA-F]+|\d+);', line)
    if m and cls != 'styleable':
        values[(cls, m.group(1))] = int(m.group(2), 0)
    m = re.match(r'\s*public static final int\[\] (\w+) = \{(.*)\};', line)
    if m:
        for a in re.findall(r'(?<!android\.)R\.attr\.(\w+)', m.group(2)):
            values.setdefault(('styleable-attr', m.group(1)), []).append(a)

used = set()
for base in ('src/main/java', 'stubs/lib'):
    for d, _, fs in os.walk(os.path.join(ROOT, base)):
        for f in fs:
            if f.endswith('.java') and f != 'R.java':
                src = open(os.path.join(d, f), encoding='utf-8').read()
                for t, n in re.findall(r'\bR\.(\w+)\.(\w+)', src):
                    if t == 'styleable':
                        used.update(('attr', a) for a in values.get(('styleable-attr', n), []))
                    else:
                        used.add((t, n))

defined, ids = set(), set()
for d, _, fs in os.walk(RES):
    folder = os.path.basename(d)
    for f in fs:
        if f in ('public.xml', 'ids.xml'):
            continue
        path = os.path.join(d, f)
        if folder.startswith('values'):
            src = open(path, encoding='utf-8').read()
            for tag, name in re.findall(r'<(string|color|dimen|integer|bool|array|string-array|integer-array|style|attr|declare-styleable|drawable|item type="\w+")[^>]*\bname="([\w.]+)"', src):
                t = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                t = re.sub(r'item type="(\w+)"', r'\1', t)
                defined.add((t, name.replace('.', '_')))
        else:
            defined.add((folder.split('-')[0], os.path.splitext(os.path.splitext(f)[0])[0]))
            if f.endswith('.xml'):
                ids.update(re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()))

pub = sorted(k for k in used if k in values and (k in defined or k[0] == 'id'))
with open(os.path.join(RES, 'values/public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin-resources.py: the committed R values. -->\n<resources>\n')
    for t, n in pub:
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, values[(t, n)]))
    out.write('</resources>\n')
with open(os.path.join(RES, 'values/ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, n in pub:
        if t == 'id':
            out.write('    <item type="id" name="%s"/>\n' % n)
    out.write('</resources>\n')
missing = sorted('%s/%s' % k for k in used if k in values and k not in defined and k[0] != 'id')
print('pinned %d; named by the code but not defined yet: %d' % (len(pub), len(missing)))
