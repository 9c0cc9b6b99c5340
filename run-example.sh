#!/usr/bin/env bash
# Builds the reactor and starts an Eclipse workbench with the example plug-in
# (de.fenlafen.commons4eclipse.example). Everything goes to target/example/; extra arguments are
# handed to the launcher (e.g. -vmargs -Xmx1g). Without DISPLAY it runs under xvfb-run.
set -euo pipefail
cd "$(dirname "$0")"
ROOT=$PWD
EX=$ROOT/target/example
PLUGINS=$EX/plugins

# 1. build the bundles (library, example, the two repacked third-party bundles)
mvn -B -q verify -DskipTests

# 2. the pinned target platform (the root pom's dependencies) plus the built bundles
rm -rf "$EX/deps" "$PLUGINS" "$EX/configuration"
mkdir -p "$PLUGINS" "$EX/configuration" "$EX/workspace"
mvn -B -q -N org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy-dependencies \
    -DoutputDirectory="$EX/deps"
cp de.fenlafen.commons4eclipse/target/de.fenlafen.commons4eclipse-*.jar \
   de.fenlafen.commons4eclipse.example/target/de.fenlafen.commons4eclipse.example-*.jar \
   thirdparty/*/target/*.jar "$EX/deps/"

# SWT only for this machine's architecture
case "$(uname -m)" in
  x86_64|amd64) OTHER=aarch64 ;;
  aarch64|arm64) OTHER=x86_64 ;;
  *) echo "no SWT fragment for $(uname -m)" >&2; exit 1 ;;
esac
rm -f "$EX"/deps/org.eclipse.swt.gtk.linux."$OTHER"-*.jar

bsn() { unzip -p "$1" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' \
          | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p'; }

# 3. keep only OSGi bundles; config.ini lists all but the framework and the launcher
BUNDLES=()
for jar in "$EX"/deps/*.jar; do
  name=$(bsn "$jar")
  [ -n "$name" ] || continue
  mv "$jar" "$PLUGINS/"
  jar=$PLUGINS/$(basename "$jar")
  case "$name" in
    org.eclipse.osgi) FRAMEWORK=$jar; continue ;;
    org.eclipse.equinox.launcher) LAUNCHER=$jar; continue ;;
    org.apache.felix.scr|org.eclipse.equinox.common|org.eclipse.equinox.event) start=@2:start ;;
    org.eclipse.core.runtime) start=@start ;;
    *) start= ;;
  esac
  BUNDLES+=("reference:file:$jar$start")
done
rm -rf "$EX/deps"
{
  echo "osgi.bundles=$(IFS=,; echo "${BUNDLES[*]}")"
  echo "osgi.bundles.defaultStartLevel=4"
  echo "eclipse.application=org.eclipse.ui.ide.workbench"
  echo "osgi.instance.area=file:$EX/workspace"
} > "$EX/configuration/config.ini"

# 4. start the workbench; -clearPersistedState lays the perspective out anew each time
CMD=(java "-Dosgi.framework=file:$FRAMEWORK" -jar "$LAUNCHER" -install "$EX"
     -configuration "$EX/configuration" -data "$EX/workspace" -clean -clearPersistedState
     -consoleLog "$@")
if [ -z "${DISPLAY:-}" ]; then
  exec xvfb-run -a -s "-screen 0 1280x1024x24" "${CMD[@]}"
fi
exec "${CMD[@]}"
