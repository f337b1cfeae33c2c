#!/bin/bash
# Stands in for the console's program that reports how far the data harvest of a storage image
# has come. The harvest itself is the console's; the stand-in reports the percentage recorded for
# the image in $ESSHMC_STUB_DIR/harvest/<image> (default /var/esshmc/stub), 0 when none is.
# usage: rsHarvestProgress.sh IMAGE
# Exit codes: 100 bad arguments, 103 the recorded state is not a percentage.
[[ $# -eq 1 && $1 =~ ^[A-Za-z0-9.-]+$ ]] || exit 100
S=${ESSHMC_STUB_DIR:-/var/esshmc/stub}/harvest/$1; p=0
[ -f "$S" ] && read -r p < "$S"
[[ $p =~ ^[0-9]+$ && $p -le 100 ]] || exit 103; echo "$p"
