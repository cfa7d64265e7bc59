// The app's two cloud functions, written from its callers (FeedController, SupportController).

const PAGE_SIZE = 20;
const ALL_PROFESSIONS_CODE = '*';

function escapeRegex(s) {
  return String(s).replace(/[.*+?^${}()|[\]\\]/g, '\\$&');
}

// One page of published articles, newest first. "professionCodes" is a comma-separated list of
// codes, or "*" for every profession; "offset" keeps only articles dated before it.
Parse.Cloud.define('articleFeed', async (request) => {
  const { professionsArray, offset } = request.params;
  const query = new Parse.Query('Article');
  query.equalTo('Published', true);
  if (Array.isArray(professionsArray) && professionsArray.length > 0) {
    const codes = professionsArray.concat(ALL_PROFESSIONS_CODE).map(escapeRegex).join('|');
    query.matches('professionCodes', `(^|,) *(${codes}) *(,|$)`);
  }
  if (offset) {
    query.lessThan('date', new Date(offset.iso || offset));
  }
  query.descending('date');
  query.limit(PAGE_SIZE);
  query.include('category');
  query.include('media');
  const articles = await query.find({ useMasterKey: true });
  return { articles };
});

// Stores an order of support materials; products is a list of { Name, Quantity }.
Parse.Cloud.define('saveOrder', async (request) => {
  const { userId, fullName, address, products } = request.params;
  const order = new Parse.Object('Order');
  await order.save({ userId, fullName, address, products }, { useMasterKey: true });
  return 'success';
});
