"""Builds the app's resources with Debian's aapt (v1), as the Android build would:
merges the libraries' res/ (from their AARs) under the app's res/, drops what API 29's aapt
cannot read (attributes, styles and qualifiers newer than the framework-res.apk it compiles
against), pins the app's resource ids to the values in AppResources through a generated
public.xml, and writes R for the app's and the libraries' packages, the resources apk, and
Robolectric's test_config.properties.

usage: resources.py APP_RES MANIFEST AARS_DIR OUT_DIR GEN_DIR TEST_CONFIG_DIR APPRESOURCES.java...
"""
import os, re, shutil, subprocess, sys
import xml.etree.ElementTree as ET

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID_NS = 'http://schemas.android.com/apk/res/android'
PUBLIC_TYPES = ('anim', 'array', 'attr', 'bool', 'color', 'dimen', 'drawable', 'font', 'id',
                'integer', 'layout', 'menu', 'mipmap', 'raw', 'string', 'style', 'xml')


def framework_names(cache):
    """Names of the framework's resources, as 'type/name'."""
    if not os.path.exists(cache):
        dump = subprocess.run(['aapt', 'd', 'resources', FRAMEWORK], capture_output=True,
                              text=True).stdout
        names = sorted(set(re.findall(r'spec resource 0x\w+ android:(\w+/[\w.]+)', dump)))
        with open(cache, 'w') as f:
            f.write('\n'.join(names))
    with open(cache) as f:
        return set(f.read().split())


def api_level(folder):
    m = re.search(r'-v(\d+)(?:-|$)', folder)
    return int(m.group(1)) if m else 0


def known_ref(value, fw):
    """False when a value refers to a framework resource that API 29 lacks."""
    for kind, name in re.findall(r'[@?](?:\*)?android:(?:(\w+)/)?([\w.]+)', value or ''):
        if (kind or 'attr') + '/' + name not in fw:
            return False
    return True


def clean_xml(path, fw):
    """Removes attributes, items and styleable entries that API 29 does not know."""
    try:
        tree = ET.parse(path)
    except ET.ParseError:
        return
    changed = False
    for parent in list(tree.iter()):
        for child in list(parent):
            name = child.get('name', '')
            drop = False
            if child.tag in ('item', 'attr') and name.startswith('android:'):
                drop = 'attr/' + name[8:] not in fw
            if child.tag in ('item', 'attr', 'style') and not known_ref(child.text, fw):
                drop = True
            if child.tag == 'style' and not known_ref(child.get('parent'), fw):
                drop = True
            if child.tag in ('overlayable', 'staging-public-group',
                             'staging-public-group-final'):
                drop = True
            if drop:
                parent.remove(child)
                changed = True
            elif child.tag == 'attr' and name.startswith('android:') and (
                    child.get('format') or len(child)):
                child.attrib.pop('format', None)
                child[:] = []
                changed = True
            elif child.tag == 'id':
                child.tag = 'item'
                child.set('type', 'id')
                changed = True
        for key in list(parent.attrib):
            if key.startswith('{%s}' % ANDROID_NS) and 'attr/' + key.split('}')[1] not in fw:
                del parent.attrib[key]
                changed = True
            elif not known_ref(parent.attrib[key], fw):
                del parent.attrib[key]
                changed = True
    if changed:
        ET.register_namespace('android', ANDROID_NS)
        ET.register_namespace('app', 'http://schemas.android.com/apk/res-auto')
        ET.register_namespace('aapt', 'http://schemas.android.com/aapt')
        ET.register_namespace('tools', 'http://schemas.android.com/tools')
        tree.write(path, encoding='utf-8', xml_declaration=True)


def copy_res(src, dest, fw):
    os.makedirs(dest, exist_ok=True)
    for folder in sorted(os.listdir(src)):
        if api_level(folder) > 29:
            continue
        shutil.copytree(os.path.join(src, folder), os.path.join(dest, folder))
        for name in os.listdir(os.path.join(dest, folder)):
            if name.endswith('.xml'):
                clean_xml(os.path.join(dest, folder, name), fw)


def expand_macros(res_dirs):
    """Replaces aapt2's @macro/ references by the macros' values, which aapt v1 cannot read."""
    macros, files = {}, []
    for res in res_dirs:
        for folder, _, names in os.walk(res):
            files += [os.path.join(folder, n) for n in names if n.endswith('.xml')]
    for path in files:
        if '/values' in path:
            for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>',
                                          open(path, encoding='utf-8').read()):
                macros[name] = value.strip()
    ids = set()
    for path in files:
        text = open(path, encoding='utf-8').read()
        ids.update(re.findall(r'"@\+id/([\w.]+)"', text))
        new = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', text)
        new = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>',
                     r'<item name="\1" type="dimen" format="fraction">\2</item>', new)
        while '@macro/' in new:
            new = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], new)
        if new != text:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(new)
    return ids


def settle_attrs(res_dirs):
    """Keeps the first definition of each attribute (aapt v1 refuses two with other formats)."""
    seen = set()
    for res in res_dirs:
        for folder in sorted(os.listdir(res)):
            if folder.split('-')[0] != 'values':
                continue
            for name in os.listdir(os.path.join(res, folder)):
                path = os.path.join(res, folder, name)
                tree = ET.parse(path)
                changed = False
                root = tree.getroot()
                for attr in root.findall('attr'):
                    if attr.get('name') in seen:
                        root.remove(attr)
                        changed = True
                    seen.add(attr.get('name'))
                for attr in root.findall('declare-styleable/attr'):
                    if attr.get('format') or len(attr):
                        if attr.get('name') in seen:
                            attr.attrib.pop('format', None)
                            attr[:] = []
                            changed = True
                        seen.add(attr.get('name'))
                if changed:
                    tree.write(path, encoding='utf-8', xml_declaration=True)


def defined_names(res_dirs):
    """'type/name' of every resource the res folders define."""
    names = set()
    for res in res_dirs:
        for folder in os.listdir(res):
            kind = folder.split('-')[0]
            for name in os.listdir(os.path.join(res, folder)):
                if kind != 'values':
                    names.add(kind + '/' + name.split('.')[0])
                    continue
                try:
                    root = ET.parse(os.path.join(res, folder, name)).getroot()
                except ET.ParseError:
                    continue
                for el in root.iter():
                    tag = el.get('type') if el.tag == 'item' and el.get('type') else el.tag
                    tag = {'string-array': 'array', 'integer-array': 'array',
                           'declare-styleable': 'styleable'}.get(tag, tag)
                    if el.get('name') and (el.tag != 'attr' or el.get('format') or len(el)
                                           or root.find('attr[@name="%s"]' % el.get('name'))
                                           is not None):
                        names.add(tag + '/' + el.get('name'))
    return names


def app_resource_ids(sources):
    ids = {}
    for source in sources:
        kind = None
        for line in open(source, encoding='utf-8'):
            m = re.match(r'\s*public static final class (\w+)', line)
            if m:
                kind = m.group(1)
                continue
            m = re.match(r'\s*public static (?:final )?int (\w+)\s*=\s*(\d+);', line)
            if m and kind in PUBLIC_TYPES:
                ids.setdefault(kind + '/' + m.group(1), int(m.group(2)))
    return ids


def read_symbols(path):
    """R.txt lines ('int id name 0x7f0a0001', 'int[] styleable name { ... }') by (type, name)."""
    symbols = {}
    for line in open(path, encoding='utf-8'):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def add_framework_attrs(symbols, wanted):
    """A library's styleables may name framework attributes newer than the API 29 framework-res
    that aapt links against (android:lStar); aapt leaves them out of the merged arrays. Puts them
    back (in id order, as aapt sorts) so that the library's index fields exist and stay in step."""
    def ids(value):
        return [int(v, 16) for v in value.strip('{} ').replace(',', ' ').split()]

    def owner(field, arrays):
        names = [a for a in arrays if field.startswith(a + '_')]
        return max(names, key=len) if names else None

    symbols = dict(symbols)
    arrays = {n for (k, n), (t, _) in symbols.items() if k == 'styleable' and t == 'int[]'}
    lib_arrays = {n for (k, n), (t, _) in wanted.items() if k == 'styleable' and t == 'int[]'}
    missing = {}
    for (k, n), (t, v) in wanted.items():
        if k == 'styleable' and t == 'int' and (k, n) not in symbols:
            name = owner(n, lib_arrays)
            if name in arrays and n.startswith(name + '_android_'):
                missing.setdefault(name, {})[n] = ids(wanted[(k, name)][1])[int(v)]
    for name, fields in missing.items():
        old_ids = ids(symbols[('styleable', name)][1])
        new_ids = sorted(set(old_ids) | set(fields.values()))
        symbols[('styleable', name)] = ('int[]', '{ %s }' % ', '.join('0x%08x' % i for i in new_ids))
        for (k, n), (t, v) in list(symbols.items()):
            if k == 'styleable' and t == 'int' and owner(n, arrays) == name:
                symbols[(k, n)] = (t, str(new_ids.index(old_ids[int(v)])))
        for n, attr in fields.items():
            symbols[('styleable', n)] = ('int', str(new_ids.index(attr)))
    return symbols


def write_r(gen, package, symbols, wanted):
    """Writes package.R with the merged table's values, for the names that package uses."""
    if wanted is not None:
        symbols = add_framework_attrs(symbols, wanted)
    tables = {}
    for (kind, name), (java_type, value) in sorted(symbols.items()):
        if wanted is None or (kind, name) in wanted:
            tables.setdefault(kind, []).append('        public static final %s %s = %s;\n'
                                               % (java_type, name, value))
    folder = os.path.join(gen, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w') as f:
        f.write('/* Generated by build/resources.py from the merged resources. */\n'
                'package %s;\n\npublic final class R {\n' % package)
        for kind, fields in tables.items():
            f.write('    public static final class %s {\n%s    }\n' % (kind, ''.join(fields)))
        f.write('}\n')


def main():
    app_res, manifest, aars, out, gen, test_config = sys.argv[1:7]
    sources = sys.argv[7:]
    fw = framework_names(os.path.join(aars, '..', 'framework-names.txt'))
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(os.path.join(out, 'res-app', 'values'))
    if os.path.isdir(app_res):
        shutil.rmtree(os.path.join(out, 'res-app'))
        shutil.copytree(app_res, os.path.join(out, 'res-app'))
        os.makedirs(os.path.join(out, 'res-app', 'values'), exist_ok=True)
    lib_dirs, packages = [], []
    # As in the Android build, of two libraries that define the same resource the one declared
    # first (here: in the libs module's pom) wins; aapt keeps the first -S folder's.
    declared = re.findall(r'<artifactId>([^<]+)</artifactId><version>([^<]+)</version><type>aar',
                          open(os.path.join(aars, '..', '..', 'pom.xml')).read())
    order = {'%s-%s' % d: i for i, d in reversed(list(enumerate(declared)))}
    for lib in sorted(os.listdir(aars), key=lambda name: (order.get(name, len(order)), name)):
        lib_manifest = os.path.join(aars, lib, 'AndroidManifest.xml')
        package = ET.parse(lib_manifest).getroot().get('package') if os.path.exists(
            lib_manifest) else None
        if package and os.path.exists(os.path.join(aars, lib, 'R.txt')) and os.path.getsize(
                os.path.join(aars, lib, 'R.txt')):
            packages.append((lib, package))
        if os.path.isdir(os.path.join(aars, lib, 'res')):
            dest = os.path.join(out, 'res-lib', lib)
            copy_res(os.path.join(aars, lib, 'res'), dest, fw)
            lib_dirs.append(dest)

    ids = expand_macros([os.path.join(out, 'res-app')] + lib_dirs)
    with open(os.path.join(out, 'res-app', 'values', 'ids_declared.xml'), 'w') as f:
        f.write('<resources>\n%s</resources>\n' % ''.join(
            '    <item type="id" name="%s"/>\n' % i for i in sorted(ids)))
    settle_attrs([os.path.join(out, 'res-app')] + lib_dirs)
    # public.xml: the ids of AppResources for every name that the resources define.
    defined = defined_names([os.path.join(out, 'res-app')] + lib_dirs)
    # R spells a style's dots as underscores: Theme.Know.Launch is R.style.Theme_Know_Launch.
    spelled = {name.replace('.', '_'): name for name in defined}
    taken = set()
    lines = []
    for key, value in sorted(app_resource_ids(sources).items(), key=lambda kv: kv[1]):
        # aapt v1 gives attr the first type id, so attr and the type that AppResources numbers
        # first (0x7f01) keep the ids that aapt assigns.
        if key in spelled and value not in taken and (value >> 16) & 0xff != 1 and not \
                key.startswith('attr/'):
            taken.add(value)
            kind, name = spelled[key].split('/')
            lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, value))
    with open(os.path.join(out, 'res-app', 'values', 'public.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n'
                % '\n'.join(lines))

    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(os.path.join(out, 'r-aapt'))
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', FRAMEWORK, '-F', os.path.join(out, 'resources.ap_'),
           '-m', '-J', os.path.join(out, 'r-aapt'), '--output-text-symbols', out,
           '-S', os.path.join(out, 'res-app')]
    # The app's assets (fonts the code opens by path) go into the apk beside the resources.
    assets = os.path.join(app_res, '..', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    for d in lib_dirs:
        cmd += ['-S', d]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode:
        sys.stderr.write(result.stderr)
        sys.exit(result.returncode)

    symbols = read_symbols(os.path.join(out, 'R.txt'))
    write_r(gen, 'com.renrirel.knownuggets.service', symbols, None)
    for package in ['com.renrirel.knownuggetssdk', 'com.zensadex.beaconstac']:
        write_r(gen, package, symbols, None)
    for lib, package in packages:
        wanted = read_symbols(os.path.join(aars, lib, 'R.txt'))
        write_r(gen, package, symbols, wanted)

    os.makedirs(os.path.join(test_config, 'com', 'android', 'tools'), exist_ok=True)
    with open(os.path.join(test_config, 'com', 'android', 'tools', 'test_config.properties'),
              'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\n'
                'android_custom_package=com.renrirel.knownuggets.service\n'
                % (os.path.abspath(manifest), os.path.abspath(os.path.join(out, 'resources.ap_'))))


main()
