#!/bin/bash
# Unpacks the AARs that Maven copied to <target>/aars, puts their classes on the class path and
# makes the R classes of this project and of the libraries with Debian's aapt.
# Usage: android.sh <project dir> <build dir>
set -e
base=$1; target=$2
classes=$target/classes
mkdir -p "$classes" "$target/generated-sources/r"
res=(); packages=()
for aar in "$target"/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$package" ] && packages+=("$package")
    # aapt can't merge AndroidX resources beside the support library's: their R comes from the latter.
    case $(basename "$dir") in androidx.*) continue ;; esac
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --custom-package com.games.sdk.activity --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
