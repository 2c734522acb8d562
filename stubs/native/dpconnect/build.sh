#!/bin/sh
# Builds the libdpconnect stand-in for the machine's own architecture (x86_64 or arm64) into $1.
# Usage: sh stubs/native/dpconnect/build.sh OUT_DIR   (then run the JVM with -Djava.library.path=OUT_DIR)
set -e
out=${1:-target/native}
mkdir -p "$out"
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
cc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
   -o "$out/libdpconnect.so" "$(dirname "$0")/dpconnect.c"
