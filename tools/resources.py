#!/usr/bin/env python3
"""Build step: links the app's resources with Debian's aapt, keeping the ids of the committed R.java.

1. aapt links once to learn which resources exist; public.xml then fixes each of them that R.java
   names to R.java's id.
2. aapt links again into target/resources.ap_ (what Robolectric reads) and writes R.txt; the build
   fails where an id differs from R.java.
3. com/viewpagerindicator/R.java is written from the AAR's own R.txt (its names, array order and
   indices, which its compiled classes use) with the ids this app gives them.
4. test_config.properties tells Robolectric where the manifest and the resource apk are.
usage: resources.py PROJECT_DIR FRAMEWORK_RES_APK
"""
import os, re, subprocess, sys

base, framework = sys.argv[1], sys.argv[2]
target = os.path.join(base, "target")
aar = os.path.join(target, "aar", "viewpagerindicator")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
res_dirs = [os.path.join(base, "src", "main", "res"), os.path.join(aar, "res")]


def read_r_java():
    """{(type, name): id} of the committed R.java, styleables left out."""
    ids, kind = {}, None
    with open(os.path.join(base, "src/main/java/com/pellevik/R.java")) as f:
        for line in f:
            m = re.search(r"static final class (\w+)", line)
            if m:
                kind = m.group(1)
                continue
            m = re.search(r"static final int (\w+)=(0x[0-9a-f]+);", line)
            if m and kind != "styleable":
                ids[(kind, m.group(1))] = int(m.group(2), 16)
    return ids


def read_r_txt(path):
    ids = {}
    with open(path) as f:
        for line in f:
            parts = line.split()
            if parts[0] == "int" and parts[1] != "styleable":
                ids[(parts[1], parts[2])] = int(parts[3], 16)
    return ids


def aapt(out_dir, extra_res=()):
    os.makedirs(out_dir, exist_ok=True)
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-M", manifest, "-I", framework,
           "-A", os.path.join(base, "src", "main", "assets"), "-J", out_dir,
           "--output-text-symbols", out_dir, "-F", os.path.join(out_dir, "resources.ap_")]
    for d in list(extra_res) + res_dirs:
        cmd += ["-S", d]
    subprocess.run(cmd, check=True)
    return read_r_txt(os.path.join(out_dir, "R.txt"))


def style_names():
    """R.txt writes a style's dots as '_'; public.xml needs the real name."""
    names = {}
    for d in res_dirs:
        values = os.path.join(d, "values")
        for file in os.listdir(values) if os.path.isdir(values) else []:
            with open(os.path.join(values, file), encoding="utf-8") as f:
                for name in re.findall(r'<style\s+name="([^"]+)"', f.read()):
                    names[name.replace(".", "_")] = name
    return names


committed = read_r_java()
existing = aapt(os.path.join(target, "aapt-probe"))
styles = style_names()
public_dir = os.path.join(target, "generated-res")
os.makedirs(os.path.join(public_dir, "values"), exist_ok=True)
with open(os.path.join(public_dir, "values", "public.xml"), "w") as f:
    f.write("<resources>\n")
    for (kind, name), rid in sorted(committed.items()):
        if (kind, name) in existing:
            real = styles.get(name, name) if kind == "style" else name
            if kind == "id":  # aapt counts an id from a layout's @+id as undefined here
                f.write(f'    <item type="id" name="{name}"/>\n')
            f.write(f'    <public type="{kind}" name="{real}" id="0x{rid:08x}"/>\n')
    f.write("</resources>\n")

linked = aapt(target, [public_dir])
wrong = [f"{k}/{n}: R.java 0x{rid:08x}, aapt 0x{linked[(k, n)]:08x}"
         for (k, n), rid in committed.items() if (k, n) in linked and linked[(k, n)] != rid]
if wrong:
    sys.exit("resource ids differ from R.java:\n" + "\n".join(wrong))

# The AAR's R class, with this app's ids.
lines = ["package com.viewpagerindicator;", "", "public final class R {"]
groups = {}
with open(os.path.join(aar, "R.txt")) as f:
    entries = [line.split(None, 3) for line in f if line.strip()]
children = {}
for _, kind, name, value in entries:
    if kind == "styleable" and not value.startswith("{"):
        children.setdefault(name.split("_")[0], {})[int(value)] = name.split("_", 1)[1]
for jtype, kind, name, value in entries:
    if kind != "styleable":
        value = "0x%08x" % linked[(kind, name)]
    elif value.startswith("{"):
        old = [v.strip() for v in value.strip("{} \n").split(",")]
        attrs = children[name]
        value = "{ " + ", ".join(
            old[i] if attrs[i].startswith("android_") else "0x%08x" % linked[("attr", attrs[i])]
            for i in range(len(old))) + " }"
    groups.setdefault(kind, []).append(f"        public static final {jtype} {name} = {value.strip()};")
for kind, decls in groups.items():
    lines += [f"    public static final class {kind} {{"] + decls + ["    }"]
lines.append("}")
out = os.path.join(target, "generated-sources", "aar", "com", "viewpagerindicator")
os.makedirs(out, exist_ok=True)
with open(os.path.join(out, "R.java"), "w") as f:
    f.write("\n".join(lines) + "\n")

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write(f"android_merged_manifest={manifest}\n"
            f"android_resource_apk={os.path.join(target, 'resources.ap_')}\n"
            "android_custom_package=com.pellevik\n")
