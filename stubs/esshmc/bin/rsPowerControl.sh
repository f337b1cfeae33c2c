#!/bin/bash
# Stands in for the console's power control of the storage facilities: the program through which
# the HMC powers a facility on and off, sets its power control mode and Energy Star power saving,
# and forces its storage images offline. It keeps each facility's state in
# $ESSHMC_STUB_DIR/power/<facility> (default /var/esshmc/stub): power (on|off), energystar
# (on|off), mode, and offline (the images forced offline). A facility it has not seen yet is
# powered on, with Energy Star off, no mode set and no image offline. No hardware is touched.
# usage: rsPowerControl.sh query|on|off FACILITY | energystar on|off FACILITY | mode MODE FACILITY |
#        offline FACILITY IMAGE...
# Each prints the facility's state afterwards (name=value lines); powering on brings its images
# online again. Exit codes: 100 bad arguments, 101 the facility is already powered on (on) or off
# (off), 102 the facility is powered off (offline, energystar, mode), 103 no state.
D=${ESSHMC_STUB_DIR:-/var/esshmc/stub}/power; op=$1; v=; shift
[[ $op =~ ^(energystar|mode)$ ]] && { v=$1; shift; }
f=$1; shift
[[ $f =~ ^[A-Za-z0-9.-]+$ ]] || exit 100
mkdir -p "$D" && S=$D/$f && touch "$S" && exec 9>>"$S" && flock 9 || exit 103
power=on energystar=off mode= offline=
while IFS='=' read -r k x; do [[ $k =~ ^(power|energystar|mode|offline)$ ]] && printf -v "$k" '%s' "$x"; done < "$S"
case $op in
query) ;;
on|off) [ "$power" = "$op" ] && exit 101; power=$op; [ "$op" = on ] && offline=;;
energystar) [[ $v =~ ^(on|off)$ ]] || exit 100; [ "$power" = on ] || exit 102; energystar=$v;;
mode) [[ $v =~ ^[A-Za-z]+$ ]] || exit 100; [ "$power" = on ] || exit 102; mode=$v;;
offline) [ $# -gt 0 ] || exit 100; [ "$power" = on ] || exit 102
	for i; do [[ $i =~ ^[A-Za-z0-9.-]+$ ]] || exit 100; [[ " $offline " == *" $i "* ]] || offline=${offline:+$offline }$i; done;;
*) exit 100;;
esac
printf 'power=%s\nenergystar=%s\nmode=%s\noffline=%s\n' "$power" "$energystar" "$mode" "$offline" | tee "$S"
