// Android build steps that Maven has no plugin for here: each AAR's classes.jar goes on the
// class path in place of the AAR, and Debian's aapt compiles the app's and the AARs' resources
// into R classes and the resource APK that Robolectric loads (see test_config.properties).
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def run(List cmd) {
    def p = cmd*.toString().execute()
    p.waitForProcessOutput(System.out, System.err)
    if (p.exitValue() != 0) throw new IllegalStateException("failed: ${cmd.join(' ')}")
}

def target = new File(project.build.directory)
def base = project.basedir
def jar = new DefaultArtifactHandler('jar')
jar.addedToClasspath = true
def resDirs = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aar/${a.groupId}-${a.artifactId}-${a.version}")
    if (dir.mkdirs()) run(['unzip', '-qo', a.file, '-d', dir])
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = jar
    if (new File(dir, 'res').isDirectory()) resDirs << new File(dir, 'res')
}

def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
// R for the app and for the libraries whose classes read their own R; the androidx R classes
// that src/main/java holds are not generated again.
run(['aapt', 'package', '-f', '-m', '--auto-add-overlay',
     '-M', "$base/src/main/AndroidManifest.xml", '-S', "$base/src/main/res",
     *resDirs.collectMany { ['-S', it] }, '-A', "$base/src/main/assets",
     '-I', '/usr/share/android-framework-res/framework-res.apk',
     '--extra-packages', 'androidx.appcompat:com.facebook.react',
     '-J', gen, '-F', new File(target, 'resources.ap_')])
project.addCompileSourceRoot(gen.path)
project.addCompileSourceRoot("$base/stubs/turbo")
project.addTestCompileSourceRoot("$base/stubs/react-native")
