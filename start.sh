#!/usr/bin/env bash
# The start: starts the local servers (stubs/servers), then the app in this process's own JVM under Robolectric, its
# host here, driven from this console (host.Console: type "help"). A second start beside the first is a second phone.
set -euo pipefail
cd "$(dirname "$0")"
if [ -x stubs/servers/start.sh ]; then stubs/servers/start.sh < /dev/null; fi
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test < /dev/null >&2
cd android-app
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native --add-opens=java.base/java.io=ALL-UNNAMED -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" host.Console
