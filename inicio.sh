#!/bin/sh
# The start: builds the app and runs its launcher activity (Login) under Robolectric, reading the
# user's steps from standard input (see src/test/java/com/branenia/mastertrack/Inicio.java).
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2 < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=5400 -DsocksProxyHost=127.0.0.1 -DsocksProxyPort=1080 \
    -cp target/test-classes:target/classes:target/aar-clases:$(cat target/classpath.txt) \
    org.junit.runner.JUnitCore com.branenia.mastertrack.Inicio
