// Stand-in for the app's hosted Parse backend (see README): parse-server on a local PostgreSQL
// database, on 127.0.0.1:1337 under /parse, with the app's cloud code from cloud/main.js.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = 1337;

async function main() {
  const server = new ParseServer({
    databaseURI: process.env.DATABASE_URI || 'postgres://postgres@127.0.0.1:5439/parse',
    appId: 'cpam78-local',
    clientKey: 'cpam78-client-key',
    masterKey: process.env.MASTER_KEY || 'local-master-key',
    serverURL: `http://127.0.0.1:${port}/parse`,
    publicServerURL: `http://127.0.0.1:${port}/parse`,
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    filesAdapter: new FSFilesAdapter(),
    fileUpload: { enableForPublic: true, fileExtensions: ['*'] },
    logsFolder: null,
  });
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  app.listen(port, '127.0.0.1', () => console.log(`parse-server ready on ${port}`));
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
