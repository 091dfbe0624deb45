#!/usr/bin/env python3
"""Android steps of the Maven build (plain Maven has no Android plugin here).

prepare: unpack the AARs that Maven copied (classes.jar -> target/aar-classes, res -> target/aar/<name>/res,
         with the few rewrites aapt v1 needs), run Debian's aapt to make R.java for the app and every library
         package plus the binary resources APK, and write Robolectric's test_config.properties.
javac:   compile the Java sources (stubs/java and the generated R) after kotlinc, into target/classes.
"""
import os, re, subprocess, sys, zipfile, glob, shutil

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(BASE, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(BASE, "src/main/AndroidManifest.xml")
GEN = os.path.join(T, "generated-sources/r")


def unpack(aar, classes_dir, res_root):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(res_root, name)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs/*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as j:
                j.extractall(classes_dir)
    return out


def fix_res(res, ids):
    """aapt v1 reads aapt2-era values: make them the older form."""
    for path in glob.glob(os.path.join(res, "*/*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        ids.update(re.findall(r'@\+id/([A-Za-z0-9_.]+)', text))
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            new = re.sub(r'<!--.*?-->', '', text, flags=re.S)
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<attr\b[^>]*name="android:[^"]*"[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), new)

            def dedupe(m):
                seen, parts = set(), []
                for a in re.finditer(r'<attr\b[^>]*?/>|<attr\b[^>]*[^/]>.*?</attr>', m.group(2), re.S):
                    key = re.search(r'name="([^"]+)"', a.group(0)).group(1)
                    if key not in seen:
                        seen.add(key)
                        parts.append(a.group(0))
                return m.group(1) + "\n".join(parts) + m.group(3)
            new = re.sub(r'(<declare-styleable\b[^>]*[^/]>)(.*?)(</declare-styleable>)', dedupe, new, flags=re.S)
            if new != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(new)


def prepare():
    classes = os.path.join(T, "aar-classes")
    test_classes = os.path.join(T, "aar-test-classes")
    root = os.path.join(T, "aar")
    for d in (classes, test_classes, root, GEN):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)
    main_aars = sorted(glob.glob(os.path.join(T, "aars/*.aar")))
    names = {os.path.basename(a) for a in main_aars}
    for aar in sorted(glob.glob(os.path.join(T, "aars-test/*.aar"))):
        if os.path.basename(aar) not in names:
            unpack(aar, test_classes, os.path.join(T, "aar-test"))
    res_dirs, packages, ids = [], [], set()
    for aar in main_aars:
        out = unpack(aar, classes, root)
        with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res):
            fix_res(res, ids)
            res_dirs.append(res)
    # Library layouts may name an id before any file declares it: declare them all up front.
    ids_res = os.path.join(T, "aar-ids/res/values")
    os.makedirs(ids_res, exist_ok=True)
    with open(os.path.join(ids_res, "ids.xml"), "w") as f:
        f.write("<resources>\n" + "".join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)) + "</resources>\n")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-I", FRAMEWORK,
           "-S", os.path.join(BASE, "src/main/res")]
    for r in res_dirs + [os.path.dirname(ids_res)]:
        cmd += ["-S", r]
    extra = sorted(set(p for p in packages if p != "com.im.vao"))
    cmd += ["--extra-packages", ":".join(extra), "-J", GEN, "-F", os.path.join(T, "resources.ap_")]
    subprocess.run(cmd, check=True)
    cfg = os.path.join(T, "robolectric-config/com/android/tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.im.vao\n"
                % (MANIFEST, os.path.join(T, "resources.ap_")))


def javac():
    sources = [os.path.join(d, f) for top in (os.path.join(BASE, "stubs/java"), GEN)
               for d, _, fs in os.walk(top) for f in fs if f.endswith(".java")]
    cp = os.pathsep.join([os.environ["CP"], os.path.join(T, "aar-classes"), os.path.join(T, "classes")])
    subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "--release", "8", "-cp", cp,
                    "-d", os.path.join(T, "classes")] + sources, check=True)


if __name__ == "__main__":
    {"prepare": prepare, "javac": javac}[sys.argv[1]]()
