// Loads data.json into the local Parse backend through its REST API with the master key:
// the files (a small PNG image and the articles' HTML pages) first, then the objects.
const data = require('./data.json');

const base = 'http://127.0.0.1:1337/parse';
const headers = {
  'X-Parse-Application-Id': 'cpam78-local',
  'X-Parse-Master-Key': process.env.MASTER_KEY || 'local-master-key',
};
// a 2x2 PNG, one solid colour
const PNG = Buffer.from(
  'iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGMQTT0ARAwQCgAfugTpj0AnMgAAAABJRU5ErkJggg==',
  'base64');

async function request(path, body, type) {
  const res = await fetch(base + path, {
    method: 'POST',
    headers: { ...headers, 'Content-Type': type || 'application/json' },
    body: type ? body : JSON.stringify(body),
  });
  const json = await res.json();
  if (!res.ok) throw new Error(`${path}: ${JSON.stringify(json)}`);
  return json;
}

async function upload(name, content, type) {
  const { name: stored } = await request(`/files/${name}`, content, type);
  return { __type: 'File', name: stored };
}

const create = async (className, fields) => (await request(`/classes/${className}`, fields)).objectId;
const pointer = (className, objectId) => ({ __type: 'Pointer', className, objectId });

async function main() {
  const categories = {};
  for (const { key, ...fields } of data.categories) {
    categories[key] = await create('Category', fields);
  }
  for (const profession of data.professions) {
    await create('Profession', profession);
  }
  for (const { image, ...fields } of data.products) {
    if (image) fields.image = await upload('product.png', PNG, 'image/png');
    await create('Product', fields);
  }
  for (const { category, date, previewImage, richBody, media, ...fields } of data.articles) {
    fields.category = pointer('Category', categories[category]);
    fields.date = { __type: 'Date', iso: date };
    if (previewImage) fields.previewImage = await upload('preview.png', PNG, 'image/png');
    if (richBody) fields.richBody = await upload('body.html', richBody, 'text/html');
    if (media) {
      fields.media = [];
      for (const { imageFile, videoUrl } of media) {
        const file = { videoUrl };
        if (imageFile) file.imageFile = await upload('media.png', PNG, 'image/png');
        fields.media.push(pointer('File', await create('File', file)));
      }
    }
    await create('Article', fields);
  }
  console.log('sample data loaded');
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
