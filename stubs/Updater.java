// Stand-in for the program's updater (updater.jar beside the program): the program starts it as
// "java -jar updater.jar HOST PORT LOGDIR TMPDIR OLDDIR" and ends; this one only records in LOGDIR/updater.log
// the arguments it was started with. Build: javac -d target/updater stubs/Updater.java && jar cfe updater.jar Updater -C target/updater .
import java.io.FileWriter;
import java.io.PrintWriter;

public class Updater {
	public static void main(String[] args) throws Exception {
		try (PrintWriter out = new PrintWriter(new FileWriter(args[2] + "/updater.log", true))) {
			out.println(String.join(" ", args));
		}
	}
}
