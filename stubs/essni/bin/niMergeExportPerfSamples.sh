#!/bin/bash
# Stands in for the console's script /opt/essni/bin/niMergeExportPerfSamples.sh <title> <samples>...
# <out>. It merges the exported performance samples into the CSV file <out>: per pair, the title
# file (its section title line) followed by the sample file. Inputs are kept.
# Exit codes: 100 bad arguments, 101 an input cannot be read, 102 <out> cannot be written.
[ $# -ge 3 ] && (( $# % 2 == 1 )) || exit 100; out=${!#}; set -- "${@:1:$#-1}"
for f in "$@"; do [ -f "$f" ] && [ -r "$f" ] || exit 101; done
cat "$@" > "$out" || exit 102
