/*
 * Loads a License once, at class initialisation, from a file named "license" under
 * ClusterContext.LICENSE_FILE; when the file is absent it uses an empty License instead. The
 * static vertify methods check the date window, the allowed plugin classes and the
 * indexed-document count against that license. The instance getters turn its coded fields into
 * display labels. All of them share the static license field. The remaining helpers print notices,
 * and two of them end the process after a countdown or a wait for the cluster connection.
 */
package org.zalmenex.tools.license;

import java.io.File;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.zalmenex.core.ClusterContext;
import org.zalmenex.core.RivuDataContext;
import org.zalmenex.plugin.ClusterDistributedPlugin;
import org.zalmenex.plugin.ClusterLoadBalancePlugin;
import org.zalmenex.plugin.ClusterServerPlugin;

public class LicenseHelper {

	private static License license = null;
	private static SimpleDateFormat dataFormat=new SimpleDateFormat("yyyy-MM-dd");
	private static LicenseHelper licenseHelper=null;
	static{
		init();
	}
	public static LicenseHelper getLicenseHelper(){
		// Creates the helper on first use; every instance reads the same static license.
		return licenseHelper!=null?licenseHelper:(licenseHelper=new LicenseHelper());
	}
	public static void init() {
		File file = new File(ClusterContext.LICENSE_FILE,"license");
		try {
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				// Reads the file into one array sized from its length and decodes it with the
				// platform default charset before LicenseFactory parses it.
				byte[] b = new byte[(int) file.length()];
				fis.read(b);
				license = LicenseFactory.genLicense(new String(b));
				fis.close();
			} else {
				license = new License();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "1" when the license allows use, otherwise an error text; a null license returns
	 * "error".
	 */
	public static String vertifyLicense(int extra) throws ParseException {
		String error = "error";
		if(license!=null){			
			if ("2".equals(license.getType())) {
				if(license.getBegin()!=null&&license.getEnd()!=null){
					try {
						Date b=dataFormat.parse(license.getBegin());
						Date e=dataFormat.parse(license.getEnd());
						Date n=new Date();
						// Both comparisons are strict, so a begin or end time equal to now reaches
						// the final else branch.
						if(b.before(n)&&e.after(n)){
							error = "1";
						}else if(b.after(n)){
							error = "授权使用日期未开始["+license.getBegin()+" 至 "+license.getEnd()+"]";
						}else if(e.before(n)){
							error = "授权使用日期已过["+license.getBegin()+" 至 "+license.getEnd()+"]";
						}else{
							error = "授权日期无效["+license.getBegin()+" 至 "+license.getEnd()+"]";
						}						
					} catch (Exception e) {
						error = "授权日期格式错误["+license.getBegin()+" 至 "+license.getEnd()+"]";
					}
	
				}else{
					error = "授权日期错误";
				}
			} else if (!"1".equals(license.getType())||!ClusterContext.isServer) {
				error = "1";
			}
		}
		return error;
	}
	public License getLicense() {
		// Substitutes an empty License for null, so callers always receive an object.
		return license!=null?license:(license=new License());
	}
	public void setLicense(License inlicense) {
		// Only a node that is not a server can replace the license loaded from the file.
		if(!ClusterContext.isServer){
			license = inlicense;
		}
	}
	/**
	 * Product code "2" gives "Full-Text Search"; any other code, or a null license, gives
	 * "Enterprise Search".
	 */
	public String getProduct() {
		String product="Enterprise Search";
		if(license!=null){
			if ("1".equals(license.getProduct())) {
				product="Enterprise Search";
			}else if ("2".equals(license.getProduct())) {
				product="Full-Text Search";
			}
		}else{
			product="Enterprise Search";
		}
		return product;
	}
	public String getVersion() {
		String version="Standard";
		if(license!=null){
			if ("1".equals(license.getVersion())) {
				version="Standard";
			}else if ("2".equals(license.getVersion())) {
				version="Ultimate";
			}
		}else{
			version="Standard";
		}
		return version;
	}
	public String getFunction() {
		String function="Server";
		if(license!=null){
			// Any function code that is not listed, null included, gives "All"; only a null
			// license gives "Server".
			if ("server".equals(license.getFuntion())) {
				function="Server";
			}else if ("lb".equals(license.getFuntion())) {
				function="Load Balancing";
			}else if ("distributed".equals(license.getFuntion())) {
				function="Distributed";
			}else if ("node".equals(license.getFuntion())) {
				function="Node";
			}else{
				function="All";
			}
		}else{
			function="Server";
		}
		return function;
	}
	public String getType() {
		String type="Free";
		if(license!=null){
			if ("1".equals(license.getType())) {
				type="Official";
			}else if ("2".equals(license.getType())) {
				type="Provisional";
			}else if ("3".equals(license.getType())) {
				type="Free";
			}
		}else{
			type="Free";
		}
		return type;
	}
	public String getDate() {
		String date="Unlimited";
		// Only type "2" licenses show their begin–end range; every other type shows "Unlimited".
		if(license!=null&&license.getType().equals("2")){
			date=license.getBegin()+" ~ "+license.getEnd();
		}
		return date;
	}
	public String getNum() {
		String num=String.valueOf(license.getNum());
		if(license!=null){
			// A num of 0 means no document limit, so it is shown as "Unlimited".
			if(license.getNum()==0){
				num="Unlimited";
			}else{
				num=String.valueOf(license.getNum());
			}
		}
		return num;
	}	
	
	/**
	 * Function "lb" admits only the load-balance and server plugins, "distributed" only the
	 * distributed and server plugins, and "server" only the server plugin; any other function
	 * admits every class. For example, "server" with the distributed plugin's name returns false.
	 */
	public static boolean vertifyFunction(String className) {
		if("lb".equals(license.getFuntion())&&!className.equals(ClusterLoadBalancePlugin.class.getName())&&
				!className.equals(ClusterServerPlugin.class.getName())){
			return false;
		}
		if("distributed".equals(license.getFuntion())&&!className.equals(ClusterDistributedPlugin.class.getName())&&
				!className.equals(ClusterServerPlugin.class.getName())){
			return false;
		}
		if("server".equals(license.getFuntion())&&!className.equals(ClusterServerPlugin.class.getName())){
			return false;
		}
		return true;
	}
	public static boolean vertifyNum() {
		// A limit of 0 turns the check off; otherwise reaching the limit fails, so limit 100 with
		// 100 indexed documents returns false.
		if((license.getNum()!=0&&RivuDataContext.getRuntime().getIndexDocuments()>=license.getNum())){
			return false;
		}
		return true;
	}
	public static boolean vertifyNum(int refNum) {
		// Counts refNum pending documents as well: limit 100, 95 indexed and refNum 5 give 100 >=
		// 100, so the result is false.
		if((license.getNum()!=0&&RivuDataContext.getRuntime().getIndexDocuments()+refNum>=license.getNum())){
			return false;
		}
		return true;
	}
	public static void traceMessage() {
		// Prints a notice that the data capacity limit has been exceeded.
		traceMessage("/*************/      数据容量超出限制，请联系销售人员增加数据容量或删除部分数据。      /*************/");
	}
	public static void traceMessage(String str) {
		System.out.println(str);
	}
	public static void traceClusterMessage() {
		System.out.println("/*************/      授权集群节点超出限制，请联系销售人员增加集群数量。      /*************/");
	}
	public static void executeExit(String str) {
		System.out.print(str);
		// run() is called directly, so the calling thread prints ten dots a second apart and then
		// the process exits with status 0.
		new Runnable() {
            public void run() { 
    			int i=0;
    			while (i<10) {
    				i++;
    				try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    				System.out.print("...");
    			}	
    			System.exit(0);
            }
        }.run(); 
	}
	public static void waitingServer(String str) {
		System.out.print(str);
		new Runnable() {
            public void run() { 
    			int i=0;
    			// Loops for up to 30 one-second rounds while ClusterContext.connected is false,
    			// then calls System.exit(0) whether or not the connection arrived.
    			while (i<30&&!ClusterContext.connected) {
    				i++;
    				try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    				System.out.print("...");
    			}	
    			System.exit(0);
            }
        }.run(); 
	}
}
