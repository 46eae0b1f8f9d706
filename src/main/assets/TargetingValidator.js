/* Targeting validator: evaluates targeting expressions against key values and answers through the
   tvjsInterface bridge. An expression compares keys with values: key == value, key != value
   (a quoted value may hold spaces), joined by && and ||, negated by !, grouped by ( ). A key value
   is a string, a comma separated list or an array; == matches when any of its items equals the
   value. An empty expression matches. */
var cq = (function () {
  function tokens(s) {
    var re = /\s*(\|\||&&|==|!=|=|!|\(|\)|"[^"]*"|'[^']*'|[^\s()!=&|"']+)/g, out = [], m;
    while ((m = re.exec(s)) !== null) {
      out.push(m[1]);
    }
    return out;
  }

  function unquote(s) {
    return /^(".*"|'.*')$/.test(s) ? s.slice(1, -1) : s;
  }

  function evaluate(expr, kv) {
    var t = tokens(String(expr || '')), i = 0;

    function has(key, value) {
      var v = kv[key];
      if (v === undefined || v === null) {
        return false;
      }
      var list = Array.isArray(v) ? v : String(v).split(',');
      for (var j = 0; j < list.length; j++) {
        if (String(list[j]).trim() === value) {
          return true;
        }
      }
      return false;
    }

    function primary() {
      var tok = t[i++];
      if (tok === '!') {
        return !primary();
      }
      if (tok === '(') {
        var inner = or();
        if (t[i++] !== ')') {
          throw new Error('missing )');
        }
        return inner;
      }
      var op = t[i++], value = t[i++];
      if (tok === undefined || value === undefined || (op !== '==' && op !== '=' && op !== '!=')) {
        throw new Error('bad comparison');
      }
      var found = has(unquote(tok), unquote(value));
      return op === '!=' ? !found : found;
    }

    function and() {
      var r = primary();
      while (t[i] === '&&') {
        i++;
        r = primary() && r;
      }
      return r;
    }

    function or() {
      var r = and();
      while (t[i] === '||') {
        i++;
        r = and() || r;
      }
      return r;
    }

    if (t.length === 0) {
      return true;
    }
    var result = or();
    if (i !== t.length) {
      throw new Error('unexpected ' + t[i]);
    }
    return result;
  }

  function matches(expr, kv) {
    try {
      return evaluate(expr, kv || {});
    } catch (e) {
      return false;
    }
  }

  return {
    evaluate: matches,
    isTargetingExpressionMatch: function (expr, kv) {
      tvjsInterface.onMatchTargetingExpression(matches(expr, kv));
    },
    /* ads: [{"id": adId, "expression": expression}, ...]; answers the ids whose expression matches */
    getTargettedAds: function (ads, kv) {
      var ids = [];
      for (var k = 0; ads && k < ads.length; k++) {
        if (matches(ads[k].expression, kv)) {
          ids.push(String(ads[k].id));
        }
      }
      tvjsInterface.onMatchTargettedAds(ids);
    }
  };
})();
