#!/usr/bin/env python3
"""Build step (generate-sources): unpacks each AAR's classes into target/classes, prepares its res
so that Debian's aapt 1 reads them, and runs aapt to make R for the app and for every library
package, and the resource apk that Robolectric loads (named in test_config.properties)."""
import glob, os, re, shutil, subprocess, zipfile

T = "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
NEW_QUALIFIER = re.compile(r"-v(3[1-9]|[4-9]\d)\b")
L_STAR = 0x01010647  # android:lStar (API 31): aapt 1 doesn't know it, the SDK the app runs on does


def fix_values(text):
    text = re.sub(r"<id name=", '<item type="id" name=', text)
    text = re.sub(r"<macro [^>]*>.*?</macro>", "", text, flags=re.S)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)
    text = re.sub(r'<attr format="[^"]*" (name="android:\w+")', r"<attr \1", text)
    text = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', "", text)

    def dedupe(m):  # an android: attribute declared twice in one styleable
        seen = set()
        def one(a):
            if a.group(1) in seen:
                return ""
            seen.add(a.group(1))
            return a.group(0)
        return re.sub(r'\s*<attr\b[^>]*name="(android:\w+)"[^>]*/>', one, m.group(0))
    return re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, text, flags=re.S)


def prepare(aar, out):
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    res = os.path.join(out, "res")
    if not os.path.isdir(res):
        return
    for d in os.listdir(res):
        if NEW_QUALIFIER.search(d):
            shutil.rmtree(os.path.join(res, d))
    for f in glob.glob(res + "/*/*.xml"):
        text = open(f, encoding="utf-8").read()
        new = fix_values(text) if "/values" in f else text
        new = re.sub(r'\s+android:lStar="[^"]*"', "", new)
        if "/layout" in f:
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            open(f, "w", encoding="utf-8").write(new)


def add_l_star(path):
    """Puts android:lStar, dropped from the res, back into R's ColorStateListItem, which
    androidx.core's ColorStateListInflaterCompat reads (ColorStateListItem_android_lStar)."""
    text = open(path, encoding="utf-8").read()
    m = re.search(r"int\[\] ColorStateListItem = \{([^}]*)\}", text)
    if not m:
        return
    ids = sorted([int(x, 16) for x in m.group(1).replace(",", " ").split()] + [L_STAR])
    at = ids.index(L_STAR)
    text = text[:m.start(1)] + "\n            " + ", ".join("0x%08x" % i for i in ids) + "\n        " + text[m.end(1):]
    text = re.sub(r"(int ColorStateListItem_\w+ = )(\d+)", lambda f: f.group(1) + str(int(f.group(2)) + (int(f.group(2)) >= at)), text)
    text = text.replace("public static final int ColorStateListItem_", f"public static final int ColorStateListItem_android_lStar = {at};\n        public static final int ColorStateListItem_", 1)
    open(path, "w", encoding="utf-8").write(text)


def main():
    os.makedirs(T + "/classes", exist_ok=True)
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(T + "/aars/*.aar")):
        out = T + "/aar-x/" + os.path.basename(aar)[:-4]
        stamp = out + "/.done"
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
            shutil.rmtree(out, ignore_errors=True)
            prepare(aar, out)
            for jar in [out + "/classes.jar"] + glob.glob(out + "/libs/*.jar"):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(T + "/classes", [n for n in z.namelist() if not n.startswith("META-INF/") or n.endswith(".kotlin_module")])
            open(stamp, "w").close()
        manifest = out + "/AndroidManifest.xml"
        rtxt = out + "/R.txt"
        if os.path.isdir(out + "/res") and os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            res_dirs.append(out + "/res")
            packages.append(re.search(r'package="([^"]+)"', open(manifest).read()).group(1))
    gen = T + "/generated-sources/r"
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
           "-I", FRAMEWORK, "-J", gen, "-F", T + "/resources.apk", "-S", "src/main/res"]
    for d in res_dirs:
        cmd += ["-S", d]
    if os.path.isdir("src/main/assets"):
        cmd += ["-A", "src/main/assets"]
    packages.append("com.talrotia.chart.library")  # the app's chart library reads its own R
    if packages:
        cmd += ["--extra-packages", ":".join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)
    for r in glob.glob(gen + "/**/R.java", recursive=True):
        add_l_star(r)
    cfg = T + "/test-classes/com/android/tools"
    os.makedirs(cfg, exist_ok=True)
    root = os.getcwd()
    with open(cfg + "/test_config.properties", "w") as f:
        f.write(f"android_merged_manifest={root}/src/main/AndroidManifest.xml\n"
                f"android_resource_apk={root}/{T}/resources.apk\n"
                "android_custom_package=com.talrotia.android.iq\n")


main()
