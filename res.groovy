/*
 * Run by gmavenplus before compiling: unpacks each AAR, mends the parts of its res that Debian's
 * aapt (aapt1) and the API-29 framework-res reject, compiles the app's and the libraries' res into
 * target/res.apk with the ids of the checked-in R.java files (through a public.xml made from
 * them), writes each library's R class from its R.txt with the ids of that table, points
 * Robolectric at the apk, and puts each AAR's classes.jar on Maven's class paths.
 */
import java.util.zip.ZipFile

def base = project.basedir
def target = new File(project.build.directory)
def aars = project.artifacts.findAll { it.type == 'aar' }
def dirOf = { a -> new File(target, "aars/${a.groupId}.${a.artifactId}") }

// Unpacks one AAR once, then mends its res.
def unpack = { a ->
    def dir = dirOf(a)
    if (new File(dir, '.done').exists()) return
    dir.deleteDir()
    def zip = new ZipFile(a.file)
    zip.entries().findAll { !it.directory }.each { e ->
        def out = new File(dir, e.name)
        out.parentFile.mkdirs()
        out.bytes = zip.getInputStream(e).bytes
    }
    zip.close()
    def res = new File(dir, 'res')
    if (res.exists()) {
        // Folders for API 30 and later use system colours and attributes that framework-res lacks.
        res.listFiles().findAll { it.name =~ /-v(3\d|[4-9]\d)$/ }.each { it.deleteDir() }
        def macros = [:]
        res.eachFileRecurse { f ->
            if (f.name.endsWith('.xml')) (f.text =~ /<macro name="([^"]+)">([^<]*)<\/macro>/).each { macros[it[1]] = it[2] }
        }
        res.eachFileRecurse { f ->
            if (!f.name.endsWith('.xml')) return
            def t = f.text
            def s = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                     .replaceAll(/(<attr name="android:[^"]+") format="[^"]*"/, '$1')
                     .replaceAll(/<attr format="[^"]*" (name="android:)/, '<attr $1')
                     .replaceAll(/<macro name="[^"]+">[^<]*<\/macro>/, '')
                     .replaceAll(/<dimen name="([^"]+)">([^<]*%)<\/dimen>/, '<item type="dimen" name="$1">$2</item>')
                     .replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            while (s.contains('@macro/')) s = s.replaceAll(/@macro\/(\w+)/) { all, m -> macros[m] }
            if (s != t) f.text = s
        }
    }
    new File(dir, '.done').text = ''
}
aars.each(unpack)

// The app's res with generated values: the ids of every R.txt and of R.java, and public.xml.
def appRes = new File(target, 'app-res')
appRes.deleteDir()
def srcRes = new File(base, 'src/main/res')
srcRes.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def out = new File(appRes, srcRes.toPath().relativize(f.toPath()).toString())
    out.parentFile.mkdirs()
    out.bytes = f.bytes
}
def ids = new TreeSet()
aars.each { a ->
    def rtxt = new File(dirOf(a), 'R.txt')
    if (rtxt.exists()) rtxt.eachLine { l -> def p = l.split(' '); if (p[1] == 'id') ids << p[2] }
}
def pub = []
def has = { type, name ->
    (type in ['id', 'attr', 'dimen']) ||
        appRes.listFiles().any { d -> d.name.split('-')[0] == type && d.list().any { it.startsWith(name + '.') } } ||
        new File(appRes, 'values').listFiles().any { it.text.contains("name=\"${name.replace('_', type == 'style' ? '.' : '_')}\"") }
}
['src/main/java/ir/fennevex/app/R.java', 'src/main/java/androidx/recyclerview/R.java'].each { path ->
    def type = null
    new File(base, path).eachLine { l ->
        def c = l =~ /class (\w+)/
        if (c.find()) type = c.group(1)
        def m = l =~ /int (\w+) = (0x7f\w+);/
        if (m.find() && type != 'styleable') {
            def name = type == 'style' ? m.group(1).replace('_', '.') : m.group(1)
            if (type == 'id') ids << name
            if (has(type, m.group(1))) pub << "<public type=\"$type\" name=\"$name\" id=\"${m.group(2)}\"/>"
        }
    }
}
// aapt1 wants type 0x01 to be attr or empty: every other type that the libraries use is pinned to
// a type id that R.java leaves free, through one of its entries.
def taken = pub.collect { (it =~ /id="0x7f(\w\w)/)[0][1] }.toSet()
def free = (2..0x20).collect { String.format('%02x', it) }.findAll { !(it in taken) }
def libRes = aars.collect { new File(dirOf(it), 'res') }.findAll { it.exists() }
['anim', 'animator', 'interpolator'].each { type ->
    def f = libRes.collectMany { r -> r.listFiles().findAll { it.name.split('-')[0] == type }.collectMany { it.listFiles().toList() } }
    if (f) pub << "<public type=\"$type\" name=\"${f[0].name - ~/\..*/}\" id=\"0x7f${free.remove(0)}0000\"/>"
}
['bool', 'integer', 'plurals'].each { type ->
    def m = libRes.collectMany { r -> r.listFiles().findAll { it.name.startsWith('values') }.collectMany { it.listFiles().toList() }.collect { (it.text =~ /<$type name="(\w+)"/) }.findAll { it.find() } }
    if (m) pub << "<public type=\"$type\" name=\"${m[0].group(1)}\" id=\"0x7f${free.remove(0)}0000\"/>"
}
new File(appRes, 'values/public.xml').text = "<resources>\n${pub.join('\n')}\n</resources>\n"
new File(appRes, 'values/lib_ids.xml').text = "<resources>\n${ids.collect { "<item type=\"id\" name=\"$it\"/>" }.join('\n')}\n</resources>\n"

// One resource table for the app and every library, the first -S winning.
def gen = new File(target, 'generated-sources/r')
gen.deleteDir(); gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path, '-S', appRes.path] +
          libRes.collectMany { ['-S', it.path] } +
          ['-I', '/usr/share/android-framework-res/framework-res.apk', '-J', gen.path,
           '--output-text-symbols', target.path, '-F', new File(target, 'res.apk').path]
def proc = cmd.execute()
proc.consumeProcessOutput(System.out, System.err)
if (proc.waitFor() != 0) throw new RuntimeException('aapt failed')
gen.deleteDir(); gen.mkdirs()

// Each library's R class holds the fields of its R.txt, with the values of the app's table.
def table = [:]
new File(target, 'R.txt').eachLine { l -> def p = l.split(' ', 4); table[p[1] + ' ' + p[2]] = p[3] }
aars.each { a ->
    def rtxt = new File(dirOf(a), 'R.txt')
    def pkg = (new File(dirOf(a), 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    if (!rtxt.exists() || rtxt.length() == 0 || pkg == 'androidx.recyclerview') return
    def types = [:].withDefault { [] }
    rtxt.eachLine { l ->
        def p = l.split(' ', 4)
        def v = table[p[1] + ' ' + p[2]]
        if (v != null) types[p[1]] << "public static final ${p[0]} ${p[2]} = ${v.replace('{', 'new int[] {')};"
    }
    def out = new File(gen, pkg.replace('.', '/') + '/R.java')
    out.parentFile.mkdirs()
    out.text = "package $pkg;\npublic final class R {\n" +
        types.collect { t, fs -> "public static final class $t {\n${fs.join('\n')}\n}" }.join('\n') + "\n}\n"
}
project.addCompileSourceRoot(gen.path)
// The tests serve the backend stand-in in their own JVM.
project.addTestCompileSourceRoot(new File(base, 'stubs').path)

// Robolectric reads the compiled table, manifest and package from this file.
def cfg = new File(target, 'test-classes/com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = "android_resource_apk=${new File(target, 'res.apk').path}\n" +
    "android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').path}\n" +
    "android_custom_package=ir.fennevex.app\n"

// Maven puts no AAR on a class path: each stands for its classes.jar from here on.
def jar = session.container.lookup(org.apache.maven.artifact.handler.ArtifactHandler, 'jar')
aars.each { a ->
    a.file = new File(dirOf(a), 'classes.jar')
    a.artifactHandler = jar
}
