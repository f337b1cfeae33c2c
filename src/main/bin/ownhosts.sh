#!/bin/sh
# Runs a command (one server program) with host folders of its own, so that the storage node server
# and the HMC server can run on one machine without reading each other's files: in a mount
# namespace of its own, each host folder the programs write (/opt/essni, /opt/esshmc, /var/essni,
# /var/esshmc, /extra, /var/adm/mm) is replaced by the server's own copy DIR/opt/essni, ..., kept
# between starts; at each start the files the copy lacks are copied from the machine's folder, and
# none of its own is replaced. DIR lies outside those folders. Needs root (unshare, mount).
# usage: ownhosts.sh DIR command [args...]
mkdir -p "$1" && dir=$(cd "$1" && pwd) && shift || exit 1
exec unshare -m --propagation private sh -c '
for d in /opt/essni /opt/esshmc /var/essni /var/esshmc /extra /var/adm/mm; do
	mkdir -p "$0$d" "$d" || exit 1
	cp -a -n "$d/." "$0$d/"
	mount --bind "$0$d" "$d" || exit 1
done
exec "$@"' "$dir" "$@"
