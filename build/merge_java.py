#!/usr/bin/env python3
"""merge_java.py path/A.java  -- merges A.java, A.2.java ... A.N.java (pieces of one class) into A.java.

Members of the outer class (and, recursively, of nested types that occur in several pieces) are
keyed by kind and name (methods by name + parameter types). Identical repeats are dropped. A
member that occurs with different text in several pieces is reported as CONFLICT; the script keeps
the first by default, or the version from piece K when you pass --prefer NAME=K (NAME as printed).
Imports are united. The pieces are left in place (git rm them yourself when the result compiles).
Prints the conflicts, so you can choose per member what the callers need."""
import re, sys, os

def skip_str(t, k):
    q = t[k]; k += 1
    while t[k] != q:
        k += 2 if t[k] == '\\' else 1
    return k + 1

def next_code(t, k):
    """index after skipping whitespace and comments"""
    while k < len(t):
        if t[k].isspace(): k += 1
        elif t.startswith('//', k): k = t.index('\n', k)
        elif t.startswith('/*', k): k = t.index('*/', k) + 2
        else: break
    return k

def members(body):
    """split a class body into member segments (each with its leading comments)."""
    segs = []; k = 0; start = 0; depth = 0; paren = 0; n = len(body)
    while k < n:
        c = body[k]
        if body.startswith('//', k): k = body.index('\n', k); continue
        if body.startswith('/*', k): k = body.index('*/', k) + 2; continue
        if c in '"\'':
            if body.startswith('"""', k):
                k = body.index('"""', k + 3) + 3; continue
            k = skip_str(body, k); continue
        if c == '(': paren += 1
        elif c == ')': paren -= 1
        elif c == '{': depth += 1
        elif c == '}':
            depth -= 1
            if depth == 0 and paren == 0:
                j = next_code(body, k + 1)
                if j < n and body[j] in ';,)':
                    k += 1; continue
                segs.append(body[start:k + 1]); start = k + 1
        elif c == ';' and depth == 0 and paren == 0:
            segs.append(body[start:k + 1]); start = k + 1
        k += 1
    tail = body[start:]
    return segs, tail

def strip_noise(s):
    s = re.sub(r'//[^\n]*', '', s)
    s = re.sub(r'/\*.*?\*/', '', s, flags=re.S)
    s = re.sub(r'@\w+(\.\w+)*(\([^)]*\))?', '', s)
    return s

def key_of(seg):
    code = strip_noise(seg).strip()
    if not code or code == ';': return ('empty', code)
    head = re.split(r'[{=;]', code, 1)[0]
    m = re.search(r'\b(class|interface|enum|record)\s+(\w+)', head)
    if m and '(' not in head.split(m.group(0))[0]:
        return ('type', m.group(2))
    if code.startswith('{') or re.match(r'static\s*\{', code):
        return ('init', re.sub(r'\s+', ' ', code))
    if '(' in head:
        name = re.search(r'(\w+)\s*\(', head).group(1)
        params = head[head.index('(') + 1: head.rindex(')')] if ')' in head else ''
        types = []
        depth = 0; cur = ''
        for ch in params:
            if ch in '<': depth += 1
            if ch in '>': depth -= 1
            if ch == ',' and depth == 0: types.append(cur); cur = ''
            else: cur += ch
        if cur.strip(): types.append(cur)
        types = [re.sub(r'\s+', '', re.sub(r'\bfinal\b', '', t).strip().rsplit(' ', 1)[0]) for t in types]
        return ('method', name + '(' + ','.join(types) + ')')
    name = re.findall(r'(\w+)\s*$', head.strip())
    return ('field', name[0] if name else code)

def norm(s):
    return re.sub(r'\s+', ' ', strip_noise(s)).strip()

def split_type(seg):
    """-> (header incl '{', body, closing '}')"""
    code_start = 0
    i = seg.index('{', re.search(r'\b(class|interface|enum|record)\s+\w+', seg).end())
    j = seg.rindex('}')
    return seg[:i + 1], seg[i + 1:j], seg[j:]

def merge_bodies(bodies, prefer, path, conflicts):
    order = []; chosen = {}; versions = {}
    for idx, body in bodies:
        segs, tail = members(body)
        for seg in segs:
            k = key_of(seg)
            if k[0] == 'empty': continue
            versions.setdefault(k, []).append((idx, seg))
            if k not in chosen: order.append(k); chosen[k] = None
    out = []
    for k in order:
        vs = versions[k]
        if k[0] == 'type' and len(vs) > 1:
            heads = [split_type(s) for _, s in vs]
            inner = merge_bodies([(i, h[1]) for (i, _), h in zip(vs, heads)], prefer,
                                 path + k[1] + '.', conflicts)
            lead = heads[0][0]
            out.append(lead + inner.rstrip() + '\n' + re.match(r'\s*', vs[0][1].split('\n')[-1]).group(0) + '}')
            continue
        distinct = []
        for i, s in vs:
            if all(norm(s) != norm(d) for _, d in distinct): distinct.append((i, s))
        if len(distinct) > 1:
            name = path + k[1]
            want = prefer.get(name)
            pick = next((s for i, s in distinct if str(i) == want), distinct[0][1])
            conflicts.append((name, [i for i, _ in distinct]))
            out.append(pick)
        else:
            out.append(distinct[0][1])
    return ''.join(out) + '\n'

def main():
    args = [a for a in sys.argv[1:] if not a.startswith('--prefer')]
    prefer = dict(a.split('=', 1)[1].split(':', 1) if False else a[len('--prefer='):].split('=', 1)
                  for a in sys.argv[1:] if a.startswith('--prefer='))
    base = args[0]
    d = os.path.dirname(base); stem = os.path.basename(base)[:-5]
    pieces = [(1, base)] + [(i, os.path.join(d, '%s.%d.java' % (stem, i))) for i in range(2, 60)
                            if os.path.exists(os.path.join(d, '%s.%d.java' % (stem, i)))]
    imports = []; bodies = []; head = None; end = None
    for i, p in pieces:
        t = open(p, encoding='utf-8').read()
        m = re.search(r'(^|\n)[^\n]*\b(class|interface|enum)\s+' + stem + r'\b', t)
        hs = t.index('{', m.end())
        he = t.rindex('}')
        pre = t[:m.start()]
        for imp in re.findall(r'^import [^;]+;', pre, re.M):
            if imp not in imports: imports.append(imp)
        if head is None:
            head = pre; decl = t[m.start():hs + 1]; end = t[he:]
        bodies.append((i, t[hs + 1:he]))
    conflicts = []
    body = merge_bodies(bodies, prefer, '', conflicts)
    pkg = re.search(r'^package [^;]+;', head, re.M).group(0)
    # keep the first piece's header text (comments), with the united imports
    first_imports = re.findall(r'^import [^;]+;\n?', head, re.M)
    rest = head
    for imp in first_imports: rest = rest.replace(imp, '', 1)
    rest = rest.replace(pkg, pkg + '\n\n' + '\n'.join(imports), 1)
    out = rest.rstrip() + '\n\n' + decl.lstrip('\n') + body + end
    out = re.sub(r'\n{3,}', '\n\n', out)
    open(base, 'w', encoding='utf-8').write(out)
    for name, idx in conflicts:
        print('CONFLICT %s in pieces %s' % (name, idx))
    print('merged %d pieces, %d conflicts' % (len(pieces), len(conflicts)))

main()
