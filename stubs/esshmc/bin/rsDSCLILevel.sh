#!/bin/bash
# Stands in for the console's program that reports the level of the command-line interface the
# console offers. It reports the level recorded in $ESSHMC_STUB_DIR/dscli.level (default
# /var/esshmc/stub), which "rsDSCLILevel.sh --install LEVEL" records in place of installing the
# interface's package.
# usage: rsDSCLILevel.sh [--install LEVEL]
# Exit codes: 100 bad arguments, 101 no command-line interface installed, 103 no state.
D=${ESSHMC_STUB_DIR:-/var/esshmc/stub}
if [ $# -eq 2 ] && [ "$1" = --install ] && [[ $2 =~ ^[0-9][0-9.]*$ ]]; then mkdir -p "$D" && echo "$2" > "$D/dscli.level" || exit 103
elif [ $# -ne 0 ]; then exit 100; fi
[ -s "$D/dscli.level" ] || { echo "no command-line interface installed"; exit 101; }; cat "$D/dscli.level"
