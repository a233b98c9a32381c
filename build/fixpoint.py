#!/usr/bin/env python3
"""fixpoint.py CHECKOUT [PREFIX...] [--apply]  (the process behind src/pending)
Copies CHECKOUT/src to /tmp/check-<name>/src with every pending file put back into main, then
compiles again and again (mvn clean compile, offline, after one full build of libs/ and stubs/),
moving the files that fail aside, until the rest compiles. With --apply, CHECKOUT's src/main and
src/pending then hold the files as the fixpoint left them. Prints how many files compile and, for the files under the
given PREFIXes (paths under src/main/java, e.g. com/renrirel/knownuggetssdk/modelClasses), which
compile and the first errors of those that do not. Full errors: /tmp/check-<name>/errors.txt.
Without --apply nothing in CHECKOUT is changed except CHECKOUT/app/target."""
import os, re, shutil, subprocess, sys
apply = '--apply' in sys.argv
args = [a for a in sys.argv[1:] if a != '--apply']
wt = os.path.abspath(args[0]); prefixes = args[1:]
name = os.path.basename(wt.rstrip('/'))
scratch = '/tmp/check-' + name
shutil.rmtree(scratch, ignore_errors=True)
shutil.copytree(os.path.join(wt, 'src'), os.path.join(scratch, 'src'))
MAIN = scratch + '/src/main/java/'; PEND = scratch + '/src/pending/java/'; OUT = scratch + '/out/'
if os.path.isdir(PEND):
    shutil.copytree(PEND, MAIN, dirs_exist_ok=True); shutil.rmtree(PEND)
errors = {}
it = 0
while True:
    it += 1
    r = subprocess.run(['mvn', '-o', '-B', '-f', os.path.join(wt, 'app/pom.xml'), 'clean', 'compile',
                        '-Dsrc.root=' + scratch + '/src', '-Daars.dir=' + os.path.join(wt, 'libs/target/aars')],
                       capture_output=True, text=True)
    log = r.stdout + r.stderr
    open(scratch + '/last.log', 'w').write(log)
    if r.returncode == 0:
        break
    found = {}
    for m in re.finditer(r'\[ERROR\] file://(' + re.escape(MAIN) + r'\S+?\.kt):(\d+):\d+ (.*)', log):
        found.setdefault(m.group(1), []).append('%s: %s' % (m.group(2), m.group(3)))
    for m in re.finditer(r'\[ERROR\] (' + re.escape(MAIN) + r'\S+?\.java):\[(\d+),\d+\] (.*)(\n\s+symbol:\s+(.*))?', log):
        found.setdefault(m.group(1), []).append('%s: %s %s' % (m.group(2), m.group(3), m.group(5) or ''))
    if not found:
        print('build failed for another reason; see', scratch + '/last.log')
        sys.exit(1)
    for f, errs in found.items():
        rel = f[len(MAIN):]
        errors[rel] = (it, errs)
        os.makedirs(os.path.dirname(PEND + rel), exist_ok=True)
        shutil.move(f, PEND + rel)
ok = sorted(os.path.relpath(os.path.join(d, f), MAIN) for d, _, fs in os.walk(MAIN) for f in fs)
with open(scratch + '/errors.txt', 'w') as f:
    for rel, (i, errs) in sorted(errors.items()):
        f.write('%s (round %d)\n' % (rel, i) + ''.join('    %s\n' % e for e in errs))
print('compiling: %d files; not compiling: %d (rounds: %d)' % (len(ok), len(errors), it))
for p in prefixes:
    mine_ok = [f for f in ok if f.startswith(p)]
    mine_bad = sorted(f for f in errors if f.startswith(p))
    print('\n== %s: %d compile, %d do not' % (p, len(mine_ok), len(mine_bad)))
    for f in mine_bad:
        i, errs = errors[f]
        print('  %s (round %d)' % (f, i))
        for e in errs[:4]:
            print('      ' + e[:220])

if apply:
    # make CHECKOUT's src/main and src/pending hold the files as the fixpoint left them
    for d, _, fs in os.walk(scratch + '/src'):
        for f in fs:
            if not f.endswith(('.java', '.kt')) or '/src/main/java' not in d and '/src/pending/java' not in d:
                continue
            rel = os.path.relpath(os.path.join(d, f), scratch + '/src')
            side, path = rel.split('/java/', 1)[0], rel.split('/java/', 1)[1]
            other = 'pending' if side == 'main' else 'main'
            src = os.path.join(wt, 'src', other, 'java', path)
            if os.path.exists(src):
                dst = os.path.join(wt, 'src', side, 'java', path)
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                shutil.move(src, dst)
    for root in (os.path.join(wt, 'src/main/java'), os.path.join(wt, 'src/pending/java')):
        for d, sub, fs in sorted(os.walk(root, topdown=False)):
            if not os.listdir(d):
                os.rmdir(d)
