#!/usr/bin/env bash
# Build step run by Maven (process-classes): weaves permission.aspect.PermissionAspect into the
# app's compiled classes, so that @Permission methods ask for their permissions before they run.
set -euo pipefail
T=${1:-$PWD/target}
P=com/garralin/cloudquery_leader
rm -rf "$T/weave-in" && mkdir -p "$T/weave-in/$P" && cp -r "$T/classes/$P/." "$T/weave-in/$P/"
java -Xmx3g -cp "$T/ajc/aspectjtools.jar" org.aspectj.tools.ajc.Main -17 -nowarn -Xlint:ignore \
  -inpath "$T/weave-in" -cp "$(cat "$T/compile-classpath.txt"):$T/classes" -d "$T/classes"
