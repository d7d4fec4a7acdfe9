#!/bin/sh
# Rebuilds src/main/resources/theme.res from src/main/resources/theme.css.
# 1. Codename One's CSS compiler (designer_1.jar inside codenameone-designer, jar-with-dependencies)
#    turns the CSS into a .res holding one theme. It needs a display: run under xvfb-run when
#    there is none.
# 2. CSS cannot declare a named font resource, so the font "QuestionTextFont" (read by
#    FontHolder.createThemeFont) is appended here as a system font: bold, large.
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
RES="$ROOT/src/main/resources"
VER=7.0.220
JAR="$HOME/.m2/repository/com/codenameone/codenameone-designer/$VER/codenameone-designer-$VER-jar-with-dependencies.jar"
[ -f "$JAR" ] || mvn -q dependency:get -Dartifact=com.codenameone:codenameone-designer:$VER:jar:jar-with-dependencies
WORK=$(mktemp -d)
trap 'rm -rf "$WORK"' EXIT
unzip -q -o "$JAR" designer_1.jar -d "$WORK"
cp "$RES/theme.css" "$WORK/theme.css"
RUN=""
[ -n "$DISPLAY" ] || RUN="xvfb-run -a"
$RUN java -cp "$WORK/designer_1.jar" com.codename1.designer.css.CN1CSSCLI -i "$WORK/theme.css" -o "$WORK/theme.res"
python3 - "$WORK/theme.res" "$RES/theme.res" <<'EOF'
import struct, sys
data = bytearray(open(sys.argv[1], 'rb').read())
count = struct.unpack('>H', data[0:2])[0]
name = b'QuestionTextFont'
# a font entry: magic -4, name, then (format 1.x) the system-font byte
# face|style|size = FACE_SYSTEM(0) | STYLE_BOLD(1) | SIZE_LARGE(16), no lookup name, no bitmap
entry = bytes([0xFC]) + struct.pack('>H', len(name)) + name + bytes([0x11, 0, 0])
data[0:2] = struct.pack('>H', count + 1)
open(sys.argv[2], 'wb').write(bytes(data) + entry)
EOF
echo "wrote $RES/theme.res"
