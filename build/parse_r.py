#!/usr/bin/env python3
"""Parse the committed, decompiled app.prinenix.R (R.java) -> dict."""
import re, os, sys, json, collections
FILES = ['R.java']
CLS = re.compile(r'\bclass\s+(\w+)')
FLD = re.compile(r'static\s+final\s+int(\[\])?\s+(\w+)\s*=\s*([^;]+);', re.S)
def parse(base, files=FILES):
    out = collections.OrderedDict()   # (type, name) -> [values]
    for f in files:
        text = open(os.path.join(base, f), encoding='utf-8').read()
        text = re.sub(r'/\*.*?\*/', '', text, flags=re.S)
        # walk classes by brace depth
        stack = []; depth = 0; i = 0
        tokens = re.finditer(r'\bclass\s+(\w+)|static\s+final\s+int(\[\])?\s+(\w+)\s*=\s*([^;]+);|[{}]', text)
        for m in tokens:
            tok = m.group(0)
            if tok == '{': depth += 1
            elif tok == '}':
                depth -= 1
                if stack and stack[-1][1] == depth: stack.pop()
            elif m.group(1):
                stack.append((m.group(1), depth))
            else:
                typ = stack[-1][0]; arr, name, val = m.group(2), m.group(3), m.group(4).strip()
                if arr:
                    v = [int(x.strip(), 0) for x in val.strip('{} \n').split(',') if x.strip()]
                else:
                    v = int(val, 0)
                out.setdefault((typ, name), []).append(v)
    return out
if __name__ == '__main__':
    d = parse(sys.argv[1] if len(sys.argv) > 1 else 'src/main/java/app/prinenix')
    c = collections.Counter(t for t, n in d)
    print(dict(c), sum(c.values()))
    for (t, n), vs in d.items():
        if len(vs) > 1: print('DUP', t, n, vs)
