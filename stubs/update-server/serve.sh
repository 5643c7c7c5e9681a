#!/usr/bin/env bash
# Stand-in for the app's update server: serves the files of this folder (the catalogue
# database.json, the prices prices.json and a cover image) over HTTP on this machine, at the
# address that the app's url_database and url_prices settings name (localhost:8765).
cd "$(dirname "$0")" && exec python3 -m http.server "${PORT:-8765}" --bind 127.0.0.1
