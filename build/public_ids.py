#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource that src/main/res defines under a name that
the first commit's R tables (or a numeric id written in the code) give a value keeps that value,
but for anim and attr (see below).
Run it from the project's root after adding resources: python3 build/public_ids.py"""
import glob, os, re

JAVA = 'src/main/java'
TABLES = ['com/ld/app/yiliubagame/R.java', 'com/ld/errorlibrary/R$drawable.java',
          'com/tormetra/publiccode/R$drawable.java', 'com/tormetra/publiccode/R$id.java'] + \
         [os.path.relpath(p, JAVA) for p in glob.glob(JAVA + '/com/evvitor/R$*.java')]
LITERALS = {('drawable', 'icon'): 2131231400,  # HomeFragment, BrowserController2: the update icon
            ('layout', 'activity_splash'): 2131558447,  # SplashActivity, SplashAdActivity
            ('layout', 'fragment_home'): 2131558565,  # HomeFragment
            ('layout', 'layout_more_menu'): 2131558578,  # BaseMoreMenuBar
            ('id', 'bottom_menu_content'): 2131362071,
            ('layout', 'layout_tab_pager'): 2131558580,  # BookmarkHistoryScreen
            ('id', 'tabs'): 2131363192, ('id', 'pager'): 2131362878,
            ('drawable', 'fragment_tab_text'): 2131231300, ('color', 'main_tab_indicator'): 2131099873,
            ('id', 'item_icon_baidu'): 2131362625, ('id', 'item_title_baidu'): 2131362654,  # HistoryView
            ('color', 'tab_text_normal'): 2131099980, ('color', 'tab_text_selected'): 2131099981,  # HomeFragment
            ('string', 'weixin_secret'): 2131821204,  # SplashActivity
            ('string', 'qq_appid'): 2131820970, ('string', 'qq_appkey'): 2131820971,
            ('integer', 'MSG_WHAT_DOWNLOAD_ERROR'): 2131427336,  # MessageDispatcher; MediaFileUtil sends it
            ('integer', 'MSG_WHAT_BEGIN_DOWNLOAD'): 2131427337,
            ('integer', 'MSG_WHAT_DOWNLOAD_SUCCESS'): 2131427338}

ids = dict(LITERALS)
for t in TABLES:
    text = open(os.path.join(JAVA, t), encoding='utf-8').read()
    top = re.search(r'R\$(\w+)\.java$', t)
    cls = top.group(1) if top else None
    for m in re.finditer(r'class (\w+)\s*\{|(\w+)\s*=\s*(-?\d+|0x[0-9a-fA-F]+)\s*;', text):
        if m.group(1):
            cls = m.group(1) if not top else cls
        elif cls and cls != 'styleable':
            ids[(cls, m.group(2))] = int(m.group(3), 0)

defined = set()
for f in glob.glob('src/main/res/*/*'):
    if f.endswith('/public.xml'):
        continue
    folder = os.path.basename(os.path.dirname(f)).split('-')[0]
    text = open(f, encoding='utf-8', errors='ignore').read() if f.endswith('.xml') else ''
    if folder == 'values':
        for m in re.finditer(r'<(\w[\w-]*)\s[^>]*?name="([^"]+)"', text):
            tag, name = m.group(1), m.group(2)
            kind = re.search(r'type="(\w+)"', m.group(0))
            kind = kind.group(1) if kind else {'string-array': 'array', 'integer-array': 'array',
                                               'declare-styleable': 'styleable'}.get(tag, tag)
            defined.add((kind, name.replace('.', '_')))
        for m in re.finditer(r'<declare-styleable[^>]*>(.*?)</declare-styleable>', text, re.S):
            defined.update(('attr', a) for a in re.findall(r'<attr name="(\w+)"', m.group(1)))
    else:
        defined.add((folder, os.path.splitext(os.path.basename(f))[0].split('.')[0]))
    defined.update(('id', n) for n in re.findall(r'@\+id/(\w+)', text))

# aapt v1 wants attr as the first type (0x7f01): anim (0x7f01) and attr (0x7f04) can't keep theirs
rows = sorted((v, t, n) for (t, n), v in ids.items() if (t, n) in defined and t not in ('anim', 'attr'))
with open('src/main/res/values/public.xml', 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- made by build/public_ids.py: the first commit\'s ids -->\n<resources>\n')
    for v, t, n in rows:  # aapt v1 makes an id public only once a values file declares it
        if t == 'id':
            out.write('    <item type="id" name="%s"/>\n' % n)
    for v, t, n in rows:
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, v & 0xffffffff))
    out.write('</resources>\n')
print(len(rows), 'pinned')
