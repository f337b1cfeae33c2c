#!/bin/bash
# Stands in for the console's program that reads and sets the clock of a storage image. It keeps
# each image's clock as its offset from this machine's clock, in milliseconds, and its time zone,
# in $ESSHMC_STUB_DIR/clock/<image> (default /var/esshmc/stub); an image whose clock was never set
# runs on this machine's clock, in no time zone of its own. The image's hardware clock is not
# touched.
# usage: rsStorageClock.sh get IMAGE | set IMAGE MILLISECONDS [ZONE]
# Prints the image's time (milliseconds since 1970) and its time zone, if it has one.
# Exit codes: 100 bad arguments, 103 no state.
D=${ESSHMC_STUB_DIR:-/var/esshmc/stub}/clock; op=$1; i=$2
[[ $i =~ ^[A-Za-z0-9.-]+$ ]] || exit 100
mkdir -p "$D" || exit 103; S=$D/$i; now=$(date +%s%3N); offset=0 zone=
[ -f "$S" ] && read -r offset zone < "$S"
case $op in
get) [ $# -eq 2 ] || exit 100;;
set) [[ $# -ge 3 && $# -le 4 && $3 =~ ^[0-9]+$ && $4 =~ ^[A-Za-z0-9/_+:-]*$ ]] || exit 100
	offset=$(( $3 - now )); zone=$4; echo "$offset $zone" > "$S" || exit 103;;
*) exit 100;;
esac
echo $(( now + offset )) $zone
