#!/usr/bin/env bash
# The start (README): builds, then runs the app under Robolectric and plays the Dart side from
# standard input. Argument: an optional URI, delivered with ACTION_VIEW.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
    com.lorsarix.mpc.mpc_app.Start "$@"
