#!/usr/bin/env bash
# Debian packages the build needs besides JDK 17 + Maven (run as root, idempotent).
#   aapt                   /usr/bin/aapt (v1) for R.java + the resource apk
#   android-framework-res  /usr/share/android-framework-res/framework-res.apk (aapt -I)
#   gcc, libsqlite3-dev    the native data core libmodcore (sqlite3.h, -lsqlite3)
set -euo pipefail
missing=()
command -v aapt >/dev/null || missing+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || missing+=(android-framework-res)
command -v gcc >/dev/null || missing+=(gcc)
[ -f /usr/include/sqlite3.h ] || missing+=(libsqlite3-dev)
command -v unzip >/dev/null || missing+=(unzip)
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}"
fi
