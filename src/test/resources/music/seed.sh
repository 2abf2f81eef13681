#!/bin/bash
# Loads the music/watermark test data into the local parse-server (see seed.js).
exec node "$(dirname "$0")/seed.js" "$@"
