// Stand-in for the hosted Parse service (gone) and the Spotify tracks endpoint, on 127.0.0.1:1337:
//   /parse                  the real parse-server (npm) on PostgreSQL, files through @parse/fs-files-adapter;
//   /media/<file>           plain files of <data dir>/media (song audio, thumbnails, watermark images);
//   /spotify/tracks/<id>    the track JSON <data dir>/spotify/tracks/<id>.json, 404 when absent.
// Usage: node index.js [data dir]   (or env PARSE_DATA_DIR; default: the test data, src/test/resources/music)
// Keys: appId instantifyLocalAppId, clientKey instantifyLocalClientKey (the app's parse_app_id/parse_client_key),
//       masterKey instantifyLocalMasterKey (env PARSE_MASTER_KEY), used by the seed script only.
const express = require('express');
const fs = require('fs');
const os = require('os');
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const PORT = 1337;
const dataDir = path.resolve(process.argv[2] || process.env.PARSE_DATA_DIR
    || path.join(__dirname, '..', '..', 'src', 'test', 'resources', 'music'));
// Uploaded ParseFiles and logs go to a work folder outside the repository.
const workDir = process.env.PARSE_WORK_DIR || path.join(os.tmpdir(), 'instantify-parse-server');
fs.mkdirSync(workDir, { recursive: true });
process.chdir(workDir);

async function main() {
    const server = new ParseServer({
        databaseURI: process.env.PARSE_DATABASE_URI
            || 'postgres://instantify:instantify@127.0.0.1:5432/instantify_parse',
        appId: 'instantifyLocalAppId',
        clientKey: 'instantifyLocalClientKey',
        masterKey: process.env.PARSE_MASTER_KEY || 'instantifyLocalMasterKey',
        serverURL: 'http://127.0.0.1:' + PORT + '/parse',
        filesAdapter: new FSFilesAdapter(),
        logsFolder: path.join(workDir, 'logs'),
    });
    await server.start();

    const app = express();
    app.use('/parse', server.app);
    app.use('/media', express.static(path.join(dataDir, 'media')));
    app.get('/spotify/tracks/:id', (req, res) => {
        res.sendFile(req.params.id + '.json', { root: path.join(dataDir, 'spotify', 'tracks') }, (err) => {
            if (err) {
                res.status(404).json({ error: { status: 404, message: 'non existing id' } });
            }
        });
    });
    app.listen(PORT, '127.0.0.1', () => console.log('parse-server on http://127.0.0.1:' + PORT + '/parse, data ' + dataDir));
}

main().catch((e) => {
    console.error(e);
    process.exit(1);
});
