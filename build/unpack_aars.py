"""Unpacks the AARs that maven-dependency-plugin copied: each AAR's res/, R.txt and manifest go to
aars/<name>/, and the classes of its classes.jar and libs/*.jar go into one classes folder."""
import io, os, sys, zipfile

src, aars, classes = sys.argv[1:4]
os.makedirs(classes, exist_ok=True)
for name in sorted(os.listdir(src)):
    if not name.endswith('.aar'):
        continue
    out = os.path.join(aars, name[:-4])
    with zipfile.ZipFile(os.path.join(src, name)) as aar:
        for entry in aar.namelist():
            if entry.startswith('res/') or entry in ('R.txt', 'AndroidManifest.xml'):
                aar.extract(entry, out)
            elif entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                with zipfile.ZipFile(io.BytesIO(aar.read(entry))) as jar:
                    for member in jar.namelist():
                        # Kotlin finds top-level functions through META-INF/*.kotlin_module.
                        if member.endswith('/') or (member.startswith('META-INF/') and
                                                    not member.endswith('.kotlin_module')):
                            continue
                        jar.extract(member, classes)
