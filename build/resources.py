#!/usr/bin/env python3
"""Builds the app's resource package with Debian's aapt, every resource pinned to its number in
src/main/java/com/zalvedor/R.java.

Pass 1 lists the names that res/ defines; a values overlay then gives each of them that R.java
holds a <public> id (aapt 1 makes an id public only when values declare it, so ids get an <item>
too); pass 2 builds target/resources.ap_ from both folders.
"""
import os, re, subprocess, sys

FRAMEWORK = sys.argv[1] if len(sys.argv) > 1 else "/usr/share/android-framework-res/framework-res.apk"
MANIFEST, RES, ASSETS = "src/main/AndroidManifest.xml", "src/main/res", "src/main/assets"
SCRATCH, OVERLAY = "target/aapt-scratch", "target/aapt-public"
PACKAGE = "target/resources.ap_"


def r_names(path):
    """{(type, name): number} of the int fields in an R.java."""
    names, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r"public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
        if m and kind != "styleable":
            names[(kind, m.group(1))] = int(m.group(2), 0)
    return names


def aapt(*args):
    subprocess.run(["aapt", "package", "-f", "-M", MANIFEST, "-I", FRAMEWORK, *args], check=True)


os.makedirs(SCRATCH, exist_ok=True)
aapt("-m", "-J", SCRATCH, "-S", RES)
defined = r_names(os.path.join(SCRATCH, "com/zalvedor/R.java"))
given = r_names("src/main/java/com/zalvedor/R.java")
lines = []
for (kind, name) in sorted(defined):
    if (kind, name) in given:
        if kind == "id":
            lines.append(f'  <item type="id" name="{name}"/>')
        lines.append(f'  <public type="{kind}" name="{name}" id="0x{given[(kind, name)]:08x}"/>')
os.makedirs(os.path.join(OVERLAY, "values"), exist_ok=True)
with open(os.path.join(OVERLAY, "values/public.xml"), "w", encoding="utf-8") as f:
    f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n" + "\n".join(lines) + "\n</resources>\n")
assets = ["-A", ASSETS] if os.path.isdir(ASSETS) else []
aapt("--auto-add-overlay", "-S", OVERLAY, "-S", RES, *assets, "-F", PACKAGE)
