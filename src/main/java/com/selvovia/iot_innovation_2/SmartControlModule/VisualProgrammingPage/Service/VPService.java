/*
 * Holds one shared instance that owns the open visual-programming project; initModel must run
 * first, as it sets the projects folder, capped density, context, remembered project name and the
 * config and style maps every parse uses. Projects load from and save to a per-project folder as
 * JSON, with an optional PNG thumbnail, and each save rescans the folder. generateConfig packs
 * ports into 10-byte records, while compileProgram walks each start control through IF-ELSE or
 * switch logic into text scripts sharing variables A, B and C, then fills in jump targets and
 * returns GBK bytes. Errors show a message and notify the delegate.
 */
package com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Service;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalModel.DataModel;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalService.GlobalTools;
import com.selvovia.iot_innovation_2.GlobalModule.GlobalView.GlobalMsgView;
import com.selvovia.iot_innovation_2.SettingModule.RfidCardSetting.RfidCardSettingPage.Model.RfidCardModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectControlModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectLineModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectPortModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPProjectXPXSModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.Canvas.VPScriptModel;
import com.selvovia.iot_innovation_2.SmartControlModule.VisualProgrammingPage.Model.EditControl.VPProjectItemModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Control Service
 */

public class VPService {

    // JSON MAP
    private Map<String , Object> configMap;
    /**
     * Both maps are read once in initModel from the JSON named noc-config and noc-style. They are
     * handed to VPProjectModel.parsingJson on every project parse, so they must be loaded before
     * any project is opened or created.
     */
    private Map<String , Object> styleMap;
    /**
     * Display density used for drawing, set in initModel from the screen metrics and capped so
     * that any value of 3.0 or more becomes 2.5; for example 3.5 becomes 2.5 while 2.0 is kept.
     */
    public  float                density;
    // 项目数组
    private List<VPProjectItemModel> projectItemsList;
    // 项目名字
    private String          projectFileName;
    // 项目
    private VPProjectModel  pModel;
    // 上下文
    private Context         context;
    // 项目总共序号
    public  int             projectItemsIndex;
    // 项目文件版本
    private static final String     kVersion = "2017.4";
    // 保存项目的文件夹
    private static File             kDocumentProjectsFile = null;
    // 保存项目文件夹
    private static File kProjectFolderPath( String fileName ) {
        // Each project lives in its own folder named exactly as the project file name, under the
        // projects folder that initModel sets; the parent stays null until initModel has run, so
        // this helper depends on that call coming first.
        return new File( kDocumentProjectsFile , fileName );
    }

    //region Compile
    // 脚本数组
    private List<VPScriptModel> scriptModelsList;
    // 程序变量数组
    private String[] programVarsArray = new String[]{ "A" , "B" , "C" };
    // 当前使用变量
    private int isUseProgramVarsIndex = 0;
    // 错误代理
    public VPServiceDelegate delegate;
    //endregion

    private static final int ENUM_VPS_VAR_TYPE_NULL = 0;
    /**
     * Value types for the compile checks: both operands of a comparison must share one type, and
     * NULL (0) marks a control or port whose type is not recognised, which the callers report as
     * an error.
     */
    private static final int ENUM_VPS_VAR_TYPE_BOOL = 1;
    private static final int ENUM_VPS_VAR_TYPE_INT  = 2;
    private static final int ENUM_VPS_VAR_TYPE_RFID = 3;
    // 默认的日期格式
    public static final String kProjectDateFormat = "yyyy-MM-dd HH:mm";

    // 单例
    private static VPService instance = null;
    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static VPService sharedInstance() {
        if ( instance == null ) {
            synchronized ( VPService.class ) {
                if ( instance == null ) {
                    instance = new VPService();
                }
            }
        }
        return instance;
    }

    public String getProjectFileName() {
        return projectFileName;
    }
    /**
     * Remembers the name both in memory and under ProjectFileNameKey in the noc_sp preferences,
     * the same key initModel reads back, so the next launch reopens it; apply writes in the
     * background, and context must already be set by initModel.
     */
    public void setProjectFileName( String fileName ) {
        this.projectFileName = fileName;
        SharedPreferences sharedPreferences = context.getSharedPreferences("noc_sp", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString( "ProjectFileNameKey" , fileName ).apply();
    }

    public Map<String, Object> getConfigMap() {
        return configMap;
    }

    public Map<String, Object> getStyleMap() {
        return styleMap;
    }

    /**
     * Stays null until getProjectItems has scanned the projects folder; each save rescans and
     * replaces it.
     */
    public List<VPProjectItemModel> getProjectItemsList() {
        return projectItemsList;
    }


    //region 初始化
    public void initModel( Context context ) {
        // 获取项目文件夹路径
        kDocumentProjectsFile = new File( context.getFilesDir() , "projects" );
        // 设置绘制上下文
        VPDrawTools.sharedInstance().setContext( context );
        // 设置比例系数
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        // High-density screens are capped: 3.0 and above all map to 2.5, while lower densities are
        // used unchanged.
        if ( density >= 3.0f ) density = 2.5f;
        // Kept for every later call that reads preferences, files or resources or shows a message,
        // so none of the other public methods work before initModel.
        this.context = context;

        // 获取公用SharedPreferences
        SharedPreferences sharedPreferences = context.getSharedPreferences("noc_sp", Context.MODE_PRIVATE);
        // 获取项目文件名
        String fileName = sharedPreferences.getString( "ProjectFileNameKey" , "" );
        // A first launch or a cleared preference yields an empty string, which is replaced by the
        // default project-1 and written back so later reads agree.
        if ( fileName.length() == 0 ) {
            fileName = "project-1";
            sharedPreferences.edit().putString("ProjectFileNameKey" , fileName ).apply();
        }
        this.projectFileName = fileName;

        //加载配置
        configMap = GlobalTools.getJsonDic( context , "noc-config" );
        // The config and style maps are loaded here so that a later getProjectModel or
        // getDocumentProjectModel call can parse with them.
        styleMap  = GlobalTools.getJsonDic( context , "noc-style" );
    }

    // 获取所有项目
    public  void getProjectItems(){
        // 设置需要搜索的文件夹集合
        File[] filesName = kDocumentProjectsFile.listFiles();
        // 需要添加的内容
        List<VPProjectItemModel> itemArray = new ArrayList<>();
        //模型数据
        VPProjectItemModel itemModel;
        for ( File fileNameN : filesName ) {
            // Every entry of the projects folder is offered to VPProjectItemModel; entries it
            // cannot parse are left out of the list, yet their names still take part in the index
            // scan below.
            itemModel = VPProjectItemModel.parsingWithProjectFilePath( context , kDocumentProjectsFile ,  fileNameN.getName() );
            if ( itemModel != null ) {
                itemArray.add( itemModel );
            }
            // Parses the trailing "-N" of the scanned file name. The running maximum only grows,
            // and a name without a numeric suffix throws NumberFormatException.
            String[] strArray = fileNameN.getName().split( "-" );
            // 将字符串转换为数字
            int projectIndex = Integer.parseInt( strArray[ strArray.length - 1 ] );
            // For example, the names project-2 and project-5 raise projectItemsIndex to 5, and
            // a-b-7 gives 7 because only the last dash-separated part counts; a value above the
            // current maximum is the only thing that changes it.
            if ( projectIndex > projectItemsIndex ) {
                projectItemsIndex = projectIndex;
            }
        }
        // Replaces the list as a whole, so a caller still holding the list from an earlier
        // getProjectItemsList call keeps the old scan.
        projectItemsList = itemArray;
    }

    //endregion


    //region Project Model

    public VPProjectModel getPModel() {
        // Null until getProjectModel, addProjectModel or getDocumentProjectModel has parsed a
        // project; the save and compile methods all read this model.
        return pModel;
    }


    // 创建新项目
    public void addProjectModel() {
        // 项目信息
        getProjectModel( "noc-add-project-config" );
        // 默认日期
        SimpleDateFormat sdf = new SimpleDateFormat( kProjectDateFormat , Locale.getDefault() );
        // A new project starts from the JSON named noc-add-project-config, then gets the current
        // time as its creation date in the yyyy-MM-dd HH:mm pattern and the current file version,
        // so a later save writes both.
        pModel.setCreationDateStr( sdf.format(new Date( System.currentTimeMillis() )) );
        // 项目版本号
        pModel.version = kVersion;
    }
    // 获取模型
    public void getProjectModel( String fileName ) {
        // Replaces pModel with a project parsed from the named JSON, using the config and style
        // maps loaded by initModel; the previous model is dropped.
        Map<String , Object> jsonMap = GlobalTools.getJsonDic( context , fileName );
        pModel = VPProjectModel.parsingJson( jsonMap , configMap , styleMap );
    }

    //endregion



    //region 读取保存
    // 读取文件
    public boolean getDocumentProjectModel( String  fileName ) {
        // 加载老版本
        String fileNameJson = fileName + ".json";
        // Legacy layout: a single name.json directly in the files directory rather than inside the
        // projects folder; if present it is moved into the per-project layout below.
        File ofNameJson = new File( context.getFilesDir() , fileNameJson );

        // isProjectsFile creates the projects folder when it is missing and then answers false, so
        // this returns false only when that folder had to be created just now and no legacy file
        // exists either; in every other case loading goes on.
        if ( ! isProjectsFile() && ! ofNameJson.exists() ) {
            return false;
        }

        // 获取项目文件夹和项目JSON文件
        File ofFolder   = kProjectFolderPath( fileName );
        // Path of the project JSON inside the project's own folder; the read below and
        // saveDocumentProjectModel use the same helper, so they agree on the location.
        File ofJsonPath = VPProjectItemModel.kProjectJsonPath( ofFolder , fileName );

        // 将旧版本文件名转化为新文件名
        if ( ofNameJson.exists() ) {
            // 创建新的项目文件夹
            createFolder( ofFolder );
            // 将老版本文件转换到科文件夹
            boolean changeIsOk = ofNameJson.renameTo( ofJsonPath );
            // A failed move only shows a message; the read below then opens the new path, and if
            // nothing is there the open throws, which is caught and gives false.
            if ( ! changeIsOk ) {
                GlobalMsgView.showMsg( context , "打开老版本文件失败！请重新创建！" );
            }
        }

        // try-with-resources closes the stream on every path, including the return inside the
        // block.
        try ( FileInputStream fileInputStream = new FileInputStream( ofJsonPath ) ) {
            if ( fileInputStream != null ) {
                // The whole file is read into one buffer sized by available().
                byte[] buffer = new byte[fileInputStream.available()];
                fileInputStream.read( buffer );
                String itemContent = new String( buffer );
                // 加载数据为JSON
                if ( itemContent.length() > 0 ) {
                    // An empty file skips parsing and leaves pModel as it was, yet the method
                    // still returns true below.
                    Map<String , Object> pJsonMap = GlobalTools.jsonStringToMap( itemContent );
                    pModel = VPProjectModel.parsingJson( pJsonMap , configMap , styleMap );

                    // Version handling: 2017.3 files are relabelled as the current version with no
                    // other change, files of the current version pass as they are, and any other
                    // version is replaced by a fresh default project that is saved at once under
                    // the remembered projectFileName.
                    if ( pModel != null ) {
                        String version = pModel.version;
                        if ( version.equals( "2017.3" ) ) {
                            // 升级到当前版本
                            pModel.version = kVersion;
                        } else if ( ! version.equals( kVersion ) ) {
                            // addProjectModel overwrites pModel, so the contents just read are
                            // discarded before the save.
                            addProjectModel();
                            saveDocumentProjectModel( projectFileName );
                            GlobalMsgView.showMsg( context , "项目文件版本于此程序版本不兼容，已经重置！" );
                        }
                    }
                }

                // True means the file was opened and read, whether or not it held any data.
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when opening or reading throws, including when the project file does not exist.
        return false;
    }

    // 保存文件
    public boolean saveDocumentProjectModel( String  fileName ) {
        // 创建项目模型
        VPProjectModel   vpProjectModel   = pModel;
        // 创建 project map
        Map<String , Object> projectJsonMap = new HashMap<>();
        // 配置模型
        Map<String , Object> vpPCMMap = new HashMap<>();
        // The config entry stores name, size, the model's point as x and y, version and creation
        // date; together with the lists below these are the keys the saved JSON holds.
        vpPCMMap.put( "name" , vpProjectModel.name );
        vpPCMMap.put( "width" , vpProjectModel.width );
        vpPCMMap.put( "height" , vpProjectModel.height );
        vpPCMMap.put( "x" , vpProjectModel.point.x );
        vpPCMMap.put( "y" , vpProjectModel.point.y );
        vpPCMMap.put( "version" , vpProjectModel.version );
        vpPCMMap.put( "creation_date" , vpProjectModel.getCreationDate() );

        //  修改时间
        SimpleDateFormat sdf = new SimpleDateFormat( kProjectDateFormat , Locale.getDefault() );
        // mod_date is stamped with the current time on every save, in the same pattern as the
        // creation date, so it changes even when nothing else does.
        vpPCMMap.put( "mod_date" , sdf.format( new Date(  System.currentTimeMillis() ) ) );
        // 将此模型转换为 JSON Map

        projectJsonMap.put( "config" , vpPCMMap );
        // 模型控件数组
        List<VPProjectControlModel> pCArray = vpProjectModel.controlsList;
        // Null or empty lists are left out entirely, so a saved file may lack the cs key; the same
        // holds for ports, ls and rs below.
        if ( pCArray != null && pCArray.size() > 0 ) {
            List<Map> vpPCArray = new ArrayList<>();
            // 遍历模型
            for ( VPProjectControlModel pCModel : pCArray ) {
                // Each control builds its own JSON map; this method only collects the maps in list
                // order.
                Map vpPCMMapOne = pCModel.getJsonMap();
                //写进项目控件数组
                vpPCArray.add( vpPCMMapOne );
            }
            projectJsonMap.put( "cs" , vpPCArray );
        }

        // 添加项目接口模型
        List<VPProjectPortModel> pPArray = vpProjectModel.portsList;
        if ( pPArray != null && pPArray.size() > 0 ) {
            // 添加项目接口
            List<Map> vpPPArray = new ArrayList<>();
            for ( VPProjectPortModel pPModel : pPArray ) {
                Map vpPPMMapOne = pPModel.getJsonMap();
                // 写进项目接口数组
                vpPPArray.add( vpPPMMapOne );
            }
            projectJsonMap.put( "ports" , vpPPArray );
        }

        // 添加项目连线模型
        List<VPProjectLineModel> pLArray = vpProjectModel.linesList;
        if ( pLArray != null && pLArray.size() > 0 ) {
            // 模型连线数组
            List<Map> vpPPArray = new ArrayList<>();
            //  遍历项目连线信息
            for ( VPProjectLineModel pLModel : pLArray ) {
                Map vpPPMMapOne = pLModel.getJsonMap();
                // 写进项目链接数组
                vpPPArray.add( vpPPMMapOne );
            }
            projectJsonMap.put( "ls" , vpPPArray );
        }

        // 添加项目RFID卡模型
        List<RfidCardModel> pCardsArray = vpProjectModel.rfidCardsList;
        if ( pCardsArray != null && pCardsArray.size() > 0 ) {
            // 模型卡片数组
            List<Map> vpPCardsArray = new ArrayList<>();
            // 遍历项目卡片
            for ( RfidCardModel pCardModel : pCardsArray ) {
                Map vpPCardMapOne = pCardModel.getJsonMap();
                // Cards whose map comes back null are skipped, so the rs list can be shorter than
                // rfidCardsList.
                if ( vpPCardMapOne != null ) {
                    // 写进项目卡片数组
                    vpPCardsArray.add( vpPCardMapOne );
                }
            }
            projectJsonMap.put( "rs" , vpPCardsArray );
        }

        // Becomes true only once the JSON text has been written without an exception; any
        // IOException leaves it false.
        boolean isOk = false;
        OutputStreamWriter writer = null;
        try {
            // 写入到具体文件
            File ofFolder     = kProjectFolderPath( fileName );
            // 创建项目文件夹
            createFolder( ofFolder );
            // The folder is created first because FileOutputStream cannot create missing parent
            // folders; opening the stream replaces any earlier file content.
            File ofJsonPath   = VPProjectItemModel.kProjectJsonPath( ofFolder , fileName );
            writer = new OutputStreamWriter(new FileOutputStream(ofJsonPath), "UTF-8");
            // Gson turns the nested maps and lists into one JSON text, which the writer encodes as
            // UTF-8.
            writer.write(new Gson().toJson(projectJsonMap));
            isOk = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing flushes buffered text to the file; an error while closing is only printed
            // and does not change the returned result.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The name is remembered even when the write failed, so the next launch will try to open
        // it.
        setProjectFileName( fileName );

        // Rescans the folder so the project list and projectItemsIndex include the project just
        // saved.
        getProjectItems();
        return isOk;
    }

    // 保存缩略图
    public void saveThumbnail( String    fileName , Bitmap imgBitmap ){
        // The thumbnail lives inside the project folder at the path VPProjectItemModel gives; the
        // folder is created first so a thumbnail can be saved before the project JSON.
        File ofFolder = kProjectFolderPath( fileName );
        // 如果不存在则创建
        createFolder( ofFolder );
        // 获取项目图片地址
        File ofImgPath = VPProjectItemModel.kProjectThumbnailPath( ofFolder );
        // Any previous thumbnail is removed before the new one is written.
        if (ofImgPath.exists() ) {
            ofImgPath.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream( ofImgPath );
            // PNG is lossless, so the quality value does not change the output.
            imgBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 读取缩略图
    public boolean isThumbnail( String fileName ){
        File ofFolder = kProjectFolderPath( fileName );
        File ofImgPath = VPProjectItemModel.kProjectThumbnailPath( ofFolder );
        // Only checks that the thumbnail file exists, not that it can be decoded.
        return ofImgPath.exists();
    }

    // 删除项目文件
    public void deleteProject( String fileName ) {
        // Removes the whole project folder, JSON and thumbnail alike; the remembered name and the
        // project list are left unchanged.
        File ofFolder = kProjectFolderPath( fileName );
        deleteDirWihtFile( ofFolder );
    }

    // 删除文件和文件夹
    private void deleteDirWihtFile( File dir ) {
        // Returns quietly for null, nonexistent or non-directory paths, so deleting an absent
        // project does nothing.
        if ( dir == null || ! dir.exists() || ! dir.isDirectory() ) return;
        // Files are removed and subfolders emptied recursively first, because File.delete cannot
        // remove a directory that still has content.
        for ( File file : dir.listFiles() ) {
            if ( file.isFile() ) {
                file.delete();
            } else if ( file.isDirectory() ) {
                deleteDirWihtFile( file );
            }
        }
        dir.delete();
    }

    // 移除项目
    public void removeProjectFileName() {
        // Only resets the remembered name to the default project-1; no files are touched.
        setProjectFileName( "project-1" );
    }


    //  判断存不存在项目的文件夹
    private boolean isProjectsFile( ) {
        // Returns true when the projects folder already existed; if it did not, it is created and
        // false is returned.
        return createFolder(kDocumentProjectsFile);
    }
    //创建文件夹
    private boolean createFolder( File fileN ) {
        // mkdir creates only the last folder level, and the result reports whether the folder
        // existed before the call, not whether creation succeeded.
        if ( ! fileN.exists() ) {
            fileN.mkdir();
            return false;
        }
        return true;
    }

    //endregion

    //region parsing
    // 解析规则
    public byte[] generateConfig() {
        // Two passes: the first sizes the buffer and keeps only input, output and HO extension
        // ports, the second fills one 10-byte record per sensor name of an input or output port
        // and one record per HO port.
        VPProjectModel pModel = this.pModel;
        // 计算总字节
        int numByte = 0;
        // 自定义接口数组
        List<VPProjectPortModel> myPortsArray = new ArrayList<>();
        for ( VPProjectPortModel iterPP : pModel.portsList ) {
            switch ( iterPP.getPortStyle() ) {
                case VPProjectPortModel.ENUM_VPP_PORT_INPUT :
                case VPProjectPortModel.ENUM_VPP_PORT_OUTPUT : {
                    // Ten bytes per sensor name; for example, an input port with 2 names plus one
                    // HO port gives 20 + 10 = 30 bytes.
                    numByte += iterPP.sensorNamesList.size() * 10;
                    //插入自定义接口数组
                    myPortsArray.add( iterPP );
                    break;
                }
                case VPProjectPortModel.ENUM_VPP_PORT_EXTENSION_HO : {
                    numByte += 10;
                    //插入自定义接口数组
                    myPortsArray.add( iterPP );
                    break;
                }
                default :
                    break;
            }
        }

        // Stays null when no port qualifies, so callers must handle a null result.
        byte[] orderByte = null;
        // byte 有数据
        if ( numByte > 0 ) {
            orderByte = new byte[numByte];
            // byte 序号
            int byteI = 0;
            // 遍历自定义项目
            for ( VPProjectPortModel iterPP : myPortsArray ) {
                switch ( iterPP.getPortStyle() ) {
                    case VPProjectPortModel.ENUM_VPP_PORT_INPUT :
                    case VPProjectPortModel.ENUM_VPP_PORT_OUTPUT : {
                        // 遍历接口的传感器类型
                        for ( String nameStr : iterPP.sensorNamesList ) {
                            // Record layout: port id, then the sensor style read as a hex string,
                            // then the name in 8 bytes; the byte casts keep only the low 8 bits.
                            orderByte[byteI++] = ( byte ) iterPP.getXpxsId();
                            // sensorStyleStr is parsed in base 16, so 1A gives 26; a string that
                            // is not hex throws NumberFormatException.
                            orderByte[byteI++] = ( byte ) Integer.parseInt( iterPP.sensorStyleStr , 16 );
                            try {
                                byte[] bytesSN = nameStr.getBytes( "GBK" );
                                // The GBK-encoded name is cut or zero-padded to exactly 8 bytes:
                                // ab encodes to 2 bytes followed by 6 zeros, while a 12-byte name
                                // keeps only its first 8.
                                for ( int i = 0 ; i < 8; ++i ) {
                                    if ( i < bytesSN.length ) {
                                        orderByte[byteI++] = bytesSN[ i ];
                                    } else {
                                        orderByte[byteI++] = 0;
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    case VPProjectPortModel.ENUM_VPP_PORT_EXTENSION_HO : {
                        orderByte[byteI++] = ( byte ) iterPP.getXpxsId();
                        // HO extension records carry the port id, the fixed code 0x1C and 8 zero
                        // bytes in place of a name.
                        orderByte[byteI++] = 0x1C;
                        for ( int i = 0; i < 8; ++i ) {
                            orderByte[byteI++] = 0;
                        }
                        break;
                    }
                    default :
                        break;
                }
            }
        }
        return orderByte;
    }

    // 编译程序
    public byte[] compileProgram() {
        // Compile order: collect start controls, check their numbers, sort them, compile each
        // block's scripts, add the closing GO 1, resolve jump targets, then join the scripts into
        // text.
        VPProjectModel pModel = this.pModel;
        // 获取所有自定义控件
        List< VPProjectControlModel > cAry = pModel.controlsList;
        // 获取开始控件
        List< VPProjectControlModel > scAry = new ArrayList<>();
        // Only start controls begin a block; every other control is reached through the
        // connections from them.
        for ( VPProjectControlModel iterC : cAry ) {
            if ( iterC.controlTypeStyle == VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_START ) {
                scAry.add( iterC );
            }
        }
        // A program without any start control cannot compile and gives null after an error
        // message.
        if ( scAry.size() == 0 ) {
            GlobalMsgView.showErrorMsg( context , "vp_start_1" );
            return null;
        }

        // 判断重复
        Map<String , Integer> nDic = new HashMap<>();
        for ( VPProjectControlModel iterSC : scAry ) {
            // 获取开始控件的序号
            String numberStr = (String) iterSC.parametersMap.get( "number" );
            // Every start control needs a non-empty number, and numbers must be unique; duplicates
            // are found by exact string match in nDic, and the first failing control is reported
            // before compilation stops.
            if ( numberStr.length() == 0) {
                GlobalMsgView.showErrorMsg( context , "vp_start_3" );
                if ( delegate != null ) {
                    delegate.compileProgramErrorControl( iterSC );
                }
                return null;
            }
            if ( nDic.get( numberStr ) == null ) {
                nDic.put( numberStr , 1 );
            } else {
                GlobalMsgView.showErrorMsg( context , "vp_start_2" );
                if ( delegate != null ) {
                    delegate.compileProgramErrorControl(iterSC);
                }
                return null;
            }
        }

        //按开始控件编号排序
        Collections.sort( scAry , new Comparator<VPProjectControlModel>() {
            @Override
            public int compare( VPProjectControlModel o1, VPProjectControlModel o2) {
                // Sorts the start blocks in ascending numeric order, so blocks numbered 3, 1 and 2
                // are compiled as 1, 2, 3; getNextStartLineNumber depends on this order when it
                // looks for the next block.
                int iO1 = GlobalTools.objectToInt( o1.parametersMap.get( "number" ) );
                int iO2 = GlobalTools.objectToInt( o2.parametersMap.get( "number" ) );
                if ( iO1 == iO2 ) {
                    return 0;
                } else if (iO1 > iO2) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });

        // 清空脚本数组
        scriptModelsList = new ArrayList<>();

        // 遍历开始控件
        for ( VPProjectControlModel iterSC : scAry ) {
            // 获取开始控件的序号
            int scControlStartNum = GlobalTools.objectToInt( iterSC.parametersMap.get( "number" ) );
            // 获取下一个控件
            VPProjectControlModel iterCMN = pModel.controlAndXpxsToControl( iterSC , 1 );
            // Only the control on the start's port 1 is followed, and only IF-ELSE or switch types
            // produce scripts; a start with nothing attached or with another type adds no scripts
            // besides a possible delay.
            if ( iterCMN != null ) {
                switch ( iterCMN.controlTypeStyle ) {
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_IFELSE : {
                        // IF-ELSE 编译
                        boolean isCompile = ifElseControlProgram( iterCMN , scControlStartNum );
                        if ( ! isCompile ) {
                            // The variable index is reset on failure so a later compile starts
                            // again at A.
                            isUseProgramVarsIndex = 0;
                            return null;
                        }
                        break;
                    }
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_SWITCH : {
                        boolean isCompile = switchControlProgram( iterCMN , scControlStartNum );
                        if ( ! isCompile  ) {
                            isUseProgramVarsIndex = 0;
                            return null;
                        }
                        break;
                    }
                    default :
                        break;
                }
            }
            // Each block starts with variable A again, since the index is reset after every block.
            isUseProgramVarsIndex = 0;
            // 最后判断是否有延时
            int delayTime = GlobalTools.objectToInt( iterSC.parametersMap.get( "delay" ) );
            // A positive delay parameter appends DELAY n as the block's last script, for example
            // DELAY 5; zero or an absent value adds nothing.
            if ( delayTime > 0 ) {
                String scriptMStr = "DELAY " + delayTime;
                VPScriptModel  scriptModel  = new VPScriptModel( scriptMStr , scControlStartNum , VPScriptModel.VP_SCRIPT_DELAY );
                //插入脚本数组
                scriptModelsList.add( scriptModel );
            }
        }

        // 添加流程结束
        if ( scriptModelsList != null && scriptModelsList.size() > 0 ) {
            scriptModelsList.add( new VPScriptModel( "GO 1" , 0 , VPScriptModel.VP_SCRIPT_GO ) );
        }
        // 排列IF-ELSE-SWITCH
        for ( VPScriptModel lopScript : scriptModelsList ) {
            // Jump targets are filled in only after the whole list exists, since they point
            // forward; scripts are handled in list order, so each earlier IF has already turned
            // its bare GO into GO n before a later IF scans past it.
            switch ( lopScript.style ) {
                case VPScriptModel.VP_SCRIPT_IF : {
                    calculateIfElseScript( lopScript );
                    break;
                }
                case VPScriptModel.VP_SCRIPT_SWITCH : {
                    calculateSwitchScript( lopScript );
                    break;
                }
                default :
                    break;
            }
        }
        // 输出脚本
        StringBuffer scriptMutStr = new StringBuffer();
        // Each script becomes one text line ending in a newline, so list index i is script line i
        // + 1, the numbering that the jump targets use.
        for ( VPScriptModel itemScript : scriptModelsList ) {
            // 添加换行
            scriptMutStr.append( itemScript.script + "\n" );
        }

        // If no block produced any script, the result is null without an error message.
        if ( scriptMutStr.length() > 0 ) {
            try {
                // The script text is returned GBK-encoded.
                return scriptMutStr.toString().getBytes( "GBK" );
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // 保存RFID卡
    public boolean saveRfidCardModel( RfidCardModel mModel  ) {
        // Creates the card list on first use, appends the card and then saves the whole project
        // under the current name; the result is the save's result.
        if ( pModel.rfidCardsList == null ) {
            pModel.rfidCardsList = new ArrayList<>();
        }
        pModel.rfidCardsList.add( mModel );
        return saveDocumentProjectModel( projectFileName );
    }

    //endregion



    //region IF-ELSE 控制编译
    // IF-ELSE 控制编译
    private boolean ifElseControlProgram( VPProjectControlModel ifElseControlMOne , int startId ) {
        // Compiles one IF-ELSE: its condition from port 1, then the yes branch on port 2 and the
        // no branch on port 3, returning false after reporting the first error.
        if ( ifElseControlMOne == null ) return false;
        VPProjectModel pModel = this.pModel;

        //  IF-ELSE 控件模型
        VPProjectControlModel ifElseControlM = ifElseControlMOne;
        // 获取 IF-ELSE 的判断控件数组数组
        List<VPProjectControlModel> jAry = pModel.controlAndXpxsToConnectionControls( ifElseControlM , 1 );
        // 没有数据错误
        if ( jAry == null || jAry.size() <= 0 )  {
            // An empty condition port 1 is an error reported against the IF-ELSE control.
            GlobalMsgView.showErrorMsg( context , "vp_if_else_4" );
            if( delegate != null ) {
                delegate.compileProgramErrorControl( ifElseControlM );
            }
            return false;
        }

        // 判断控件
        VPProjectControlModel judgeControlM = jAry.get( 0 );
        // Only the first control on port 1 is used; it must be a logic operator or a relations
        // control, and any other type is reported against the line that connects it.
        switch ( judgeControlM.controlTypeStyle ) {
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_OPERATOR : {
                // Entered with the index at 0, both judge methods leave the condition's result in
                // variable A and the index back at 0, which the IF A script below relies on.
                boolean isLO = logicOperatorJudgeProgram( judgeControlM , startId );
                if ( ! isLO ) return false;
                break;
            }
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_RELATIONS : {
                boolean isR = relationsJudgeProgram( judgeControlM , startId );
                if ( ! isR ) {
                    return false;
                }
                break;
            }
            default : {
                VPProjectLineModel errorLine = pModel.connectionControlsToLine(  ifElseControlM , 1 , judgeControlM );
                GlobalMsgView.showErrorMsg( context , "vp_if_else_1" );
                if( delegate != null ) {
                    delegate.compileProgramErrorLine( errorLine );
                }
                return false;
            }
        }
        // 执行脚本
        scriptModelsList.add( new VPScriptModel( "IF " + programVarsArray[isUseProgramVarsIndex] , startId , VPScriptModel.VP_SCRIPT_IF ) );
        // 获取 IF-ELSE 的是和否控件数组
        List<VPProjectControlModel> yAry = pModel.controlAndXpxsToConnectionControls( ifElseControlM , 2 );
        // 判断是否执行了
        if ( ! performYesOrNoControlsProgram( yAry , ifElseControlM , startId , 2 , "vp_if_else_2" , true ) ) {
            // The yes branch ends with a bare GO placeholder, which calculateIfElseScript turns
            // into a jump to the next block; the IF script is a separate entry so that pass can
            // find it by its style.
            return false;
        }
        // 获取 NO 数组
        List<VPProjectControlModel> nAry = pModel.controlAndXpxsToConnectionControls( ifElseControlM , 3 );
        // 判断是否执行了
        if ( ! performYesOrNoControlsProgram( nAry , ifElseControlM , startId , 3 , "vp_if_else_3" , false ) ) {
            // The no branch gets no trailing GO, so after it execution runs on into the next
            // block's scripts.
            return false;
        }
        return true;
    }
    //endregion

    //region 判断控制编译
    private boolean switchControlProgram( VPProjectControlModel switchControl , int startId ) {
        // Compiles a switch: the numbers map, keyed by port id as text, holds the read source
        // under 1 and each case's value under that case port's id.
        if ( switchControl == null ) return false;
        VPProjectModel pModel = this.pModel;
        // 获取循环参数
        Map<String ,Map> numberDic = (Map<String , Map>) switchControl.parametersMap.get( "numbers" );
        // 读取数据
        Map readDic = null;
        if ( numberDic != null ) {
            readDic = numberDic.get( "1" );
        }
        // Without a numbers map or its read entry the switch has nothing to compare; this is
        // reported against port 1.
        if ( readDic == null ) {
            // 没有判断
            GlobalMsgView.showErrorMsg( context , "vp_switch_1" );
            if ( delegate != null ) {
                // 读取端口有错误
                delegate.compileProgramErrorXpxs( switchControl , switchControl.idToXpxsModel( 1 ) );
            }
            return false;
        }
        // 原来数据类型
        int readVarType = portIdToVarType( GlobalTools.objectToInt( readDic.get( "portId" ) ) );

        // 使用程序变量
        String sVar = programVarsArray[isUseProgramVarsIndex++];
        // Yes 变量
        String yesVar = programVarsArray[isUseProgramVarsIndex];
        // 循环变量
        int number = GlobalTools.objectToInt( switchControl.parametersMap.get( "number" ) );
        // 遍历是和否
        for ( int i = 0; i < number; ++i ) {
            // Case i uses port 4 + i; for example, number 3 checks ports 4, 5 and 6.
            VPProjectXPXSModel  yesModel      = switchControl.idToXpxsModel( 4 + i );
            String              yesN          = "" + yesModel.getXId();
            // Looked up by the port's id as text, so port 5's case data sits under key 5.
            Map                 yesDic        = numberDic.get( yesN );
            String msgStr = null;
            // 数字
            if ( yesDic != null ) {
                String rValStr = (String) yesDic.get( "value" );
                // A case entry without a value, or a case with no entry at all, is marked as an
                // error, but the error only counts if the case port is connected.
                if ( rValStr == null || rValStr.length() == 0 ) {
                    msgStr = "vp_switch_4";
                }
            } else {
                msgStr = "vp_switch_3";
            }
            // 判断连线来判断是否添加数据
            List<VPProjectControlModel> yesC = pModel.controlAndXpxsToConnectionControls( switchControl , yesModel.getXId() );
            // Unconnected case ports are skipped silently, even when their data is absent.
            if ( yesC == null || yesC.size() == 0  ) {
                continue;
            }
            // 有错误
            if ( msgStr != null && msgStr.length() > 0 ) {
                GlobalMsgView.showErrorMsg( context , msgStr );
                if ( delegate != null ) {
                    delegate.compileProgramErrorXpxs( switchControl , yesModel );
                }
                return false;
            }

            // 读取数据
            if ( yesDic != null ) {
                // For each case the read source is read again into sVar before comparing, so every
                // case compares against a fresh reading.
                String readScriptStr = sVar + " " + pModel.inputOrOutputParametersToScript( readDic , true );
                VPScriptModel readScriptModel = new VPScriptModel( readScriptStr , startId , VPScriptModel.VP_SCRIPT_READ );
                // 读取数据到变量 sVar
                scriptModelsList.add( readScriptModel );
                String yesValue = (String) yesDic.get( "value" );
                // 读取其他数字，判断是否有一直的数据
                for ( String otherKey : numberDic.keySet() ) {
                    // Every other entry, the read source included, is checked for the same value;
                    // a duplicate is reported against the other entry's port.
                    if ( yesN.equals( otherKey ) ) {
                        continue;
                    }
                    // 遍历数值
                    if ( yesValue.equals( numberDic.get( otherKey ).get( "value" ) ) ) {
                        GlobalMsgView.showErrorMsg( context , "vp_switch_6" );
                        if ( delegate != null ) {
                            delegate.compileProgramErrorXpxs( switchControl , switchControl.idToXpxsModel( Integer.parseInt( otherKey ) ) );
                        }
                        return false;
                    }
                }
                // 存储Yes的值到变量yesVar
                String yesScriptStr = yesVar + " S " + yesValue;
                // Loads the case value into yesVar; with the index starting at 0, sVar is A and
                // yesVar is B, so a case value 3 yields A with the read command, B S 3, A R 5 A B
                // and IF A.
                VPScriptModel yesScriptModel = new VPScriptModel( yesScriptStr , startId , VPScriptModel.VP_SCRIPT_ASS );
                scriptModelsList.add( yesScriptModel );
                // 判断Read是否等于Yes的值
                String compareScriptStr = sVar + " R 5 " + sVar + " " + yesVar;
                // Compares sVar with yesVar and stores the result back in sVar, which the
                // following IF script tests.
                VPScriptModel compareScriptModel = new VPScriptModel( compareScriptStr , startId , 6 );
                scriptModelsList.add( compareScriptModel );
                // 添加 IF-CASE 跳转
                scriptModelsList.add( new VPScriptModel( "IF " + sVar , startId , VPScriptModel.VP_SCRIPT_SWITCH ) );
            }

            // 数据不相同
            if ( yesDic != null ) {
                // The case's declared style must map to the same value type as the read source's
                // port; otherwise the case is reported.
                int rVarType = stringToVarType( (String) yesDic.get( "style" ) );
                // 判断数据是否相等
                if ( rVarType != readVarType ) {
                    GlobalMsgView.showErrorMsg( context , "vp_switch_5" );
                    if( delegate != null ) {
                        delegate.compileProgramErrorXpxs( switchControl , yesModel );
                    }
                    return false;
                }
            }

            // The case branch ends with a bare GO, which calculateSwitchScript rewrites into a
            // jump to the next block.
            if ( ! performYesOrNoControlsProgram( yesC , switchControl , startId , yesModel.getXId() , "" , true ) ) {
                return false;
            }
        }

        // 否 分支
        List<VPProjectControlModel> noC = pModel.controlAndXpxsToConnectionControls( switchControl , 2 );
        // Port 2 is the fallback branch, compiled without a trailing GO, so it runs on into the
        // next block.
        if ( ! performYesOrNoControlsProgram( noC , switchControl , startId , 2 , "" , false ) ) {
            return false;
        }

        // Undoes the increment taken for sVar so the caller sees the index as it was on entry.
        --isUseProgramVarsIndex;
        return true;
    }
    //endregion



    //region 是否控件编译
    /**
     * 编译连接在是或否端口上的执行控件
     * @param controls 连接的控件
     * @param mainControl 判断控件
     * @param startId 开始序号
     * @param xpxsId 端口序号
     * @param errorId 错误信息
     * @param isYes 是否为是端口
     * @return 编译是否成功
     */
    private boolean performYesOrNoControlsProgram( List<VPProjectControlModel> controls , VPProjectControlModel mainControl ,
                                                   int startId , int xpxsId , String errorId , boolean isYes ) {
        // A null or empty list is allowed and compiles nothing, but the yes side still gets its
        // GO; each connected control must be an execute control, whose port 1 leads to a chain of
        // perform controls.
        if ( controls != null && controls.size() > 0 ) {
            for ( VPProjectControlModel control : controls ) {
                switch ( control.controlTypeStyle ) {
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_EXECUTE : {
                        VPProjectControlModel performControl = pModel.controlAndXpxsToControl( control , 1 );
                        if ( ! performControlProgram( performControl , startId ) ) {
                            return false;
                        }
                        break;
                    }
                    default : {
                        // Any other control type is reported against the connecting line; switch
                        // branches pass an empty error id.
                        VPProjectLineModel lineModel = pModel.connectionControlsToLine( mainControl , xpxsId , control );
                        GlobalMsgView.showErrorMsg( context , errorId );
                        if ( delegate != null ) {
                            delegate.compileProgramErrorLine( lineModel );
                        }
                        return false;
                    }
                }
            }
        }
        // 是端口结束后跳转
        if ( isYes ) {
            // The bare GO, two characters long, is the placeholder that calculateIfElseScript and
            // calculateSwitchScript detect by its length.
            scriptModelsList.add( new VPScriptModel( "GO" , startId , VPScriptModel.VP_SCRIPT_GO ) );
        }
        return true;
    }
    //endregion



    //region 逻辑运算编译
    // 逻辑运算编译
    private boolean logicOperatorJudgeProgram( VPProjectControlModel logicOperatorCMOne , int startId  ) {
        if ( logicOperatorCMOne == null ) return false;

        VPProjectModel pModel = this.pModel;
        // 开始编译
        VPProjectControlModel logicOperatorCM = logicOperatorCMOne;
        // 获取 IF 1 控件和 IF 2 控件
        VPProjectControlModel f1CM = pModel.controlAndXpxsToControl( logicOperatorCM , 3 );
        // Port 3 supplies the left operand and port 2 the right one; either may be null, which the
        // overload reports.
        VPProjectControlModel f2CM = pModel.controlAndXpxsToControl( logicOperatorCM , 2 );
        return logicOperatorJudgeProgram( logicOperatorCMOne , f1CM , f2CM , startId );
    }

    /**
     * 逻辑运算编译
     * @param logicOperatorControl 逻辑运算控件
     * @param controlA 左控件
     * @param controlB 右控件
     * @param startId 开始序号
     * @return 编译是否成功
     */
    private boolean logicOperatorJudgeProgram( VPProjectControlModel logicOperatorControl , VPProjectControlModel controlA , VPProjectControlModel controlB , int startId ) {
        if ( logicOperatorControl == null ) return false;
        VPProjectModel pModel = this.pModel;

        // Both operands are required; if either is absent, the error is reported against the
        // operator control.
        if ( controlA != null && controlB != null ) {
            // 检测是否准确
            if ( ! judgeLogicOperator( logicOperatorControl , controlA , controlB ) ) return false;
            // 是否除以 10
            boolean isJudgeDivided10 = judgeDividedNumber10( controlA , controlB );

            // 存储变量数组 F1 F2
            List<String> varAry = new ArrayList<>();
            List<VPProjectControlModel> cArray = new ArrayList<>();
            cArray.add( controlA );
            cArray.add( controlB );
            // Operands are handled left, then right, each claiming the next program variable.
            for ( int i = 0; i < cArray.size(); ++i ) {
                VPProjectControlModel controlMh = cArray.get( i );
                int scriptOrdeStyle = VPScriptModel.VP_SCRIPT_NO;
                boolean isDivided = false;
                // READ operands become read scripts and VALUE operands become assignment scripts;
                // the divide flag reaches only a VALUE operand.
                switch ( controlMh.controlTypeStyle ) {
                    // 变量控件
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_READ : {
                        scriptOrdeStyle = VPScriptModel.VP_SCRIPT_READ;
                        break;
                    }
                    // 输入类型
                    case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_VALUE : {
                        scriptOrdeStyle = VPScriptModel.VP_SCRIPT_ASS;
                        if ( isJudgeDivided10 ) {
                            isDivided = true;
                        }
                        break;
                    }
                    default :
                        break;
                }

                // 如果有效
                if ( scriptOrdeStyle != VPScriptModel.VP_SCRIPT_NO ) {
                    // 获取变量 A B C
                    String variableStr = programVarsArray[isUseProgramVarsIndex++];
                    // 插入到数组
                    varAry.add( variableStr );
                    // 脚本的第一项
                    String scriptStr = variableStr + " "; //A
                    // 添加具体要操作的内容
                    scriptStr += pModel.controlToScript( controlMh , isDivided );
                    // Each operand script is the variable, a space, then what controlToScript
                    // gives for the control.
                    scriptModelsList.add( new VPScriptModel( scriptStr , startId , scriptOrdeStyle ) );
                }
            }
            if ( varAry.size() == 2 ) {
                // With entry index 0 the operands used A and B and left the index at 2; this step
                // and the pre-decrement below bring it back to 0, so the script is A R style A B
                // and the result lands in A.
                --isUseProgramVarsIndex;

                // 执行判断
                String judgeStyle = (String) logicOperatorControl.parametersMap.get( "style" );
                // An empty style adds no comparison script but still counts as success.
                if ( judgeStyle.length() > 0 ) {
                    String scriptStr = programVarsArray[ --isUseProgramVarsIndex ] + " R " + judgeStyle + " " +
                            varAry.get( 0 ) + " " +
                            varAry.get( 1 );
                    scriptModelsList.add(  new VPScriptModel( scriptStr , startId , VPScriptModel.VP_SCRIPT_LOGIC_OPERATOR ) );
                }
                return true;
            } else {
                // If fewer than two operand scripts were made, the index is reset to 0 and false
                // is returned without a message.
                isUseProgramVarsIndex = 0;
            }
        } else {
            // 逻辑运算错误
            GlobalMsgView.showErrorMsg( context , "vp_operator_1" );
            if ( delegate != null ) {
                delegate.compileProgramErrorControl( logicOperatorControl );
            }
        }
        return false;
    }
    //endregion



    //region 关系运算编译
    private boolean relationsJudgeProgram( VPProjectControlModel relationsControl , int startId ) {
        if ( relationsControl == null ) return false;
        // 开始编译
        VPProjectControlModel relationsM = relationsControl;
        VPProjectModel pModel = this.pModel;
        String relationsStyle =  (String) relationsM.parametersMap.get( "style" );

        // 判断类型如关系运算
        if ( Integer.parseInt( relationsStyle ) == 0 ) {
            GlobalMsgView.showErrorMsg( context , "vp_relations_3" );
            if ( delegate != null ) {
                delegate.compileProgramErrorControl( relationsControl );
            }
            return false;
        }

        // A single pass; every exit is a return.
        do {
            // 先找 L Group 的运算控件
            VPProjectControlModel lGopM = null;
            // Left group: the control on the relation's port 4 is the group's right variable, its
            // port 2 leads to the operator, and the operator's port 3 leads to the left variable.
            VPProjectControlModel lGroupRightVariableN = pModel.controlAndXpxsToControl( relationsM , 4 );
            if ( lGroupRightVariableN != null )
                lGopM = pModel.controlAndXpxsToControl( lGroupRightVariableN , 2 );
            VPProjectControlModel lGroupLeftVariableN = null;
            if ( lGopM != null ) {
                lGroupLeftVariableN = pModel.controlAndXpxsToControl( lGopM , 3 );
            }

            if ( lGroupRightVariableN == null ||
                    lGopM == null ||
                    lGroupLeftVariableN == null ) {
                GlobalMsgView.showErrorMsg( context , "vp_relations_1" );
                if ( delegate != null ) {
                    delegate.compileProgramErrorControl( relationsControl );
                }
                return false;
            }

            // 找 R Group 的运算控件
            VPProjectControlModel rGopM = null;
            // Right group: the relation's port 2 gives the left variable, its port 1 the operator,
            // and the operator's port 2 the right variable.
            VPProjectControlModel rGroupLeftVariableN = pModel.controlAndXpxsToControl( relationsM , 2 );
            if ( rGroupLeftVariableN != null ) {
                rGopM = pModel.controlAndXpxsToControl( rGroupLeftVariableN , 1 );
            }
            VPProjectControlModel rGroupRightVariableN = null;
            if ( rGopM != null ) {
                rGroupRightVariableN = pModel.controlAndXpxsToControl( rGopM , 2 );
            }

            if ( rGroupLeftVariableN == null ||
                    rGopM == null ||
                    rGroupRightVariableN == null ) {
                GlobalMsgView.showErrorMsg( context , "vp_relations_2" );
                if( delegate != null ) {
                    delegate.compileProgramErrorControl( relationsControl );
                }
                return false;
            }

            // 判断 L Group 的运算控件是否运算完成
            if ( ! logicOperatorJudgeProgram( lGopM , lGroupLeftVariableN , lGroupRightVariableN , startId ) ) return false;

            // 编辑 B 变量累加
            ++isUseProgramVarsIndex;

            // 判断 R Group 的运算空间是否运算完成
            if ( ! logicOperatorJudgeProgram( rGopM , rGroupLeftVariableN , rGroupRightVariableN , startId ) ) return false;

            // 编译 R Group 的运算控件是否成功, 编译 Left Group 和 R Group 的判断结果
            String groupVarStr = programVarsArray[ --isUseProgramVarsIndex + 1 ];
            // Trace from index 0: the left group leaves its result in A at index 0, the increment
            // moves to 1, and the right group uses B and C and leaves its result in B at index 1;
            // the pre-decrement then sets 0, so groupVarStr is B and the script is A R style A B.
            String scriptStr = programVarsArray[isUseProgramVarsIndex] + " R " + relationsStyle +
                    " " + programVarsArray[isUseProgramVarsIndex] +
                    " " + groupVarStr;
            scriptModelsList.add( new VPScriptModel( scriptStr , startId , VPScriptModel.VP_SCRIPT_LOGIC_OPERATOR ) );
            return true;
        } while (false);
    }
    //endregion



    //region 执行控制编译
    // 执行控制编译
    private boolean performControlProgram( VPProjectControlModel performControl , int startId ) {
        if ( performControl == null ) return false;
        VPProjectModel pModel = this.pModel;
        // 判断是否在独立的执行空间
        VPProjectControlModel iterC = performControl;
        do {
            // Every control in the chain must be a perform control; a wrong type is reported
            // against the chain's first control.
            if ( iterC.controlTypeStyle != VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_PERFORM ) {
                // 执行控件错误信息
                GlobalMsgView.showErrorMsg( context , "vp_perform_1" );
                if ( delegate != null ) {
                    delegate.compileProgramErrorControl( performControl );
                }
                return false;
            }
            // Each perform control's parameter is checked before its script is emitted, so a bad
            // link stops the chain partway.
            boolean isCPC = checkPerformControl( iterC );
            if ( ! isCPC ) return false;

            // Perform scripts carry no variable prefix; each is the control's script as given.
            String scriptStr = pModel.controlToScript( iterC , false );
            scriptModelsList.add( new VPScriptModel( scriptStr , startId , VPScriptModel.VP_SCRIPT_PERFORM ) );
            // The next link is whatever is connected on port 1; the chain ends where that is null.
            iterC = pModel.controlAndXpxsToControl( iterC , 1 );
        } while ( iterC != null );
        return true;
    }
    //endregion


    //region 计算IF脚本空间
    /**
     * 计算IF脚本空间
     * @param ifElseScriptM ifElse脚本模型
     */
    private void calculateIfElseScript(VPScriptModel ifElseScriptM) {
        // 添加脚本字符
        StringBuffer scriptMutStr = new StringBuffer( ifElseScriptM.script );
        // 脚本序号 ( 初始化为 IF 的所在行号 )
        int scriptIndex = scriptModelsList.indexOf( ifElseScriptM );
        // 添加 IF 跳转位置
        scriptMutStr.append( " " + ( scriptIndex + 2 ));
        // The IF script gets two numbers: first the script line right after it, its index plus 2,
        // then the script line just after the yes branch's GO.
        int startId  = ifElseScriptM.startId;
        // 下一个开始控件的行号
        int nextStartLineNumber = getNextStartLineNumber( startId );
        // 否 的跳转行号
        int stop0LineNumber = nextStartLineNumber;
        VPScriptModel iterScript;
        // Scans forward from the IF while scripts still belong to its block, stopping at the first
        // script of another block, such as the closing GO 1 with start id 0.
        do {
            ++scriptIndex;
            iterScript = scriptModelsList.get( scriptIndex );
            switch ( iterScript.style ) {
                case VPScriptModel.VP_SCRIPT_GO : {
                    // A bare GO is the yes branch's placeholder: it becomes a jump to the next
                    // block, and the no branch is taken to start just after it.
                    if ( iterScript.script.length() == 2 ) {
                        iterScript.script = "GO " + nextStartLineNumber;
                        stop0LineNumber = scriptIndex + 2;
                    }
                    break;
                }
                case VPScriptModel.VP_SCRIPT_DELAY : {
                    // A DELAY in the block lowers nextStartLineNumber by one.
                    --nextStartLineNumber;
                    break;
                }
                default :
                    break;
            }
        } while ( iterScript.startId == startId );

        // Example: indices 0 to 2 compute A, 3 is IF A, 4 is a perform, 5 the bare GO, 6 a
        // no-branch perform and 7 the closing GO 1, with no later block; the next start is 1, so
        // the IF becomes IF A 5 7 and the GO becomes GO 1.
        scriptMutStr.append( " " + stop0LineNumber );
        ifElseScriptM.script = scriptMutStr.toString();
    }

    /**
     * 计算Switch脚本
     * @param switchModel switch script
     */
    private void calculateSwitchScript( VPScriptModel switchModel ) {
        StringBuffer strBuffer = new StringBuffer( switchModel.script );
        boolean isLoop = true;
        // As in the IF-ELSE version, the first number is the script line after the IF, but this
        // scan is not limited to the block: it stops at the first bare GO or at the end of the
        // list.
        int line = scriptModelsList.indexOf( switchModel );
        VPScriptModel iterScript;
        strBuffer.append( " " + ( line + 2 ) );
        int startId = switchModel.startId;
        int lastLine = getNextStartLineNumber( startId );
        int endLine = lastLine;

        do {
            // Stops before reading past the last index; with 10 scripts, a scan at index 9 ends
            // here.
            if ( line + 2 > scriptModelsList.size() ) {
                isLoop = false;
            } else {
                ++line;
                iterScript = scriptModelsList.get( line );

                switch ( iterScript.style ) {
                    case VPScriptModel.VP_SCRIPT_GO : {
                        if ( iterScript.script.length() == 2 ) {
                            iterScript.script = "GO " + lastLine;
                            // The end target is the script line after this case's GO, where the
                            // next case's read begins or the fallback branch starts.
                            endLine = line + 2;

                            isLoop = false;
                        }
                        break;
                    }
                    default :
                        break;
                }
            }
        } while ( isLoop );

        // If no bare GO was found, the second number stays at the next block's line.
        strBuffer.append(" " + endLine );
        switchModel.script = strBuffer.toString();
    }

    /**
     * Returns the 1-based line that a script's final "GO" jumps to when it leaves start block
     * orignNumber. Normally this is the index of the first script of the next higher numbered
     * block, plus one. If block orignNumber ends in a DELAY script (style 3), the index is not
     * incremented, so the jump lands on the DELAY line itself and the delay still runs. If no
     * later block exists, the result stays at 1 or at the DELAY line.
     */
    private int getNextStartLineNumber( int orignNumber ){
        int startId = orignNumber + 1;
        boolean isDelay = false;
        int line = 1;
        for ( VPScriptModel iterS : scriptModelsList ) {
            // A DELAY of this block sets line to its 1-based position and keeps it from being
            // incremented later.
            if ( iterS.startId == orignNumber && iterS.style == VPScriptModel.VP_SCRIPT_DELAY ) {
                line = scriptModelsList.indexOf( iterS ) + 1;
                isDelay = true;
            }
            // Scripts of this block and lower, and the closing GO 1 with start id 0, are passed
            // over.
            if ( iterS.startId < startId ) continue;

            // Example: block 1 at indices 0 to 5 and block 2 from index 6 gives 7; if index 5 is
            // block 1's DELAY, the result is 6, the DELAY's own line.
            line = scriptModelsList.indexOf( iterS );
            if ( ! isDelay ) {
                ++line;
            }
            break;
        }
        return line;
    }

    //endregion


    //region 判断是否符合逻辑运算
    /**
     * 判断是否符合逻辑运算
     * @param logicOperatorControl 逻辑运算控件
     * @param controlA 控件A
     * @param controlB 控件B
     * @return LO是否正确
     */
    private boolean judgeLogicOperator( VPProjectControlModel logicOperatorControl , VPProjectControlModel controlA , VPProjectControlModel controlB ) {
        // Checks in order: left type known, right type known, types equal, then operator allowed
        // for the type; the first three failures show a message and fall through to false, while
        // the last two return false directly.
        int controlMAValueType = controlToVarType( controlA );
        if ( controlMAValueType == ENUM_VPS_VAR_TYPE_NULL ) {
            GlobalMsgView.showErrorMsg( context , "vp_var_1" );
            if ( delegate != null ) {
                delegate.compileProgramErrorControl( controlA );
            }
        } else {
            int controlMBValueType = controlToVarType( controlB );
            if ( controlMBValueType == ENUM_VPS_VAR_TYPE_NULL ) {
                GlobalMsgView.showErrorMsg( context , "vp_var_1" );
                if ( delegate != null ) {
                    delegate.compileProgramErrorControl( controlB );
                }
            } else {
                if ( controlMAValueType != controlMBValueType ) {
                    GlobalMsgView.showErrorMsg( context , "vp_operator_2" );
                    if ( delegate != null ) {
                        // On a type mismatch a VALUE operand is highlighted, the left one first;
                        // with no VALUE operand the left control is used.
                        if ( controlA.controlTypeStyle == VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_VALUE ) {
                            delegate.compileProgramErrorControl( controlA );
                        } else if ( controlB.controlTypeStyle == VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_VALUE ) {
                            delegate.compileProgramErrorControl( controlB );
                        } else {
                            delegate.compileProgramErrorControl( controlA );
                        }
                    }
                } else {
                    // Bool pairs and RFID pairs accept only styles 5 and 8; integer pairs accept
                    // any style.
                    String judgeStyle = (String) logicOperatorControl.parametersMap.get( "style" );
                    // 布尔和 RFID 类型只支持 5 和 8 运算
                    if ( controlMAValueType == ENUM_VPS_VAR_TYPE_BOOL && controlMBValueType == ENUM_VPS_VAR_TYPE_BOOL &&
                            ! judgeStyle.equals( "5" ) &&   //关系运算 ==
                            ! judgeStyle.equals( "8" )     ) {
                        GlobalMsgView.showErrorMsg( context , "vp_operator_3" );
                        if ( delegate != null ) {
                            delegate.compileProgramErrorControl( logicOperatorControl );
                        }
                        return false;
                    } else if ( controlMAValueType == ENUM_VPS_VAR_TYPE_RFID && controlMBValueType == ENUM_VPS_VAR_TYPE_RFID &&
                            ! judgeStyle.equals( "5" )  &&
                            ! judgeStyle.equals( "8" )
                            ) {
                        GlobalMsgView.showErrorMsg( context , "vp_operator_4" );
                        if ( delegate != null ) {
                            delegate.compileProgramErrorControl( logicOperatorControl );
                        }
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断控件数值类型
     * @param controlM 控件模型
     * @return 控件的数值类型
     */
    private int controlToVarType(VPProjectControlModel controlM ) {
        // READ controls take their type from their port and VALUE controls from their style
        // string; every other control type gives NULL.
        int scriptType = ENUM_VPS_VAR_TYPE_NULL;
        switch ( controlM.controlTypeStyle ) {
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_READ : {
                int portId = GlobalTools.objectToInt( controlM.parametersMap.get( "portId" ) );
                scriptType = portIdToVarType( portId );
                break;
            }
            case VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_VALUE : {
                String inputStyle = (String) controlM.parametersMap.get( "style" );
                scriptType = stringToVarType( inputStyle );
                break;
            }
            default :
                break;
        }
        return scriptType;
    }

    /**
     * 判断接口数值类型
     * @param portId 接口序号
     * @return 类型
     */
    private int portIdToVarType( int portId ) {
        VPProjectModel pModel = this.pModel;
        // Maps the port's sensor style text through DataModel to a code, then to a value type.
        VPProjectPortModel portMA = pModel.idToPortModel( portId );
        int sensorStyle = DataModel.sensorStyleStrToStyle( portMA.sensorStyleStr );
        return sensorStyleToVarTyte( sensorStyle );
    }

    /**
     * 字符串类型转变成并返回数量类型
     * @param styleStr 值串的类型
     * @return 程序数值类型
     */
    private int stringToVarType( String styleStr ) {
        int scriptType = ENUM_VPS_VAR_TYPE_NULL;
        // Any string other than int, bool or rfid gives NULL.
        switch ( styleStr ) {
            case "int" : {
                scriptType = ENUM_VPS_VAR_TYPE_INT;
                break;
            }

            case "bool" : {
                scriptType = ENUM_VPS_VAR_TYPE_BOOL;
                break;
            }

            case "rfid" : {
                scriptType = ENUM_VPS_VAR_TYPE_RFID;
                break;
            }

            default :
                break;
        }
        return scriptType;
    }

    /**
     * 传动器端口知道转变成程序数值类型
     * @param sensorStyle 传感器端口类型
     * @return 程序数值类型
     */
    private int sensorStyleToVarTyte( int sensorStyle ) {
        int scriptType = ENUM_VPS_VAR_TYPE_NULL;
        // Sensor codes fall into three groups: 4, 6, 7, 8 and 9 are bool; 1 to 3, 5, 10 to 12, 22
        // and 23 are int; 24 is RFID. Any other code, such as 21 or 26, gives NULL.
        switch ( sensorStyle ) {
            case 6 :
            case 4 :
            case 7 :
            case 8 :
            case 9 : {
                scriptType = ENUM_VPS_VAR_TYPE_BOOL;
                break;
            }
            case 1 :
            case 2 :
            case 3 :
            case 5 :
            case 10 :
            case 11 :
            case 12 :
            case 22 :
            case 23 : {
                scriptType = ENUM_VPS_VAR_TYPE_INT;
                break;
            }

            case 24 : {
                scriptType = ENUM_VPS_VAR_TYPE_RFID;
                break;
            }

            default :
                break;
        }
        return scriptType;
    }

    /**
     * 是否除以 10
     * @param controlA 控件A
     * @param controlB 控件B
     * @return 控件A和控件B运算是否除以 10
     */
    private boolean judgeDividedNumber10(VPProjectControlModel controlA, VPProjectControlModel controlB) {
        // True when exactly one operand is a READ on a port with sensor code 22 or 23; both or
        // neither gives false, so two such READs cancel out.
        boolean afPM = false;
        if ( controlA.controlTypeStyle == VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_READ ) {
            int portId = GlobalTools.objectToInt( controlA.parametersMap.get( "portId" ) );
            VPProjectPortModel portMA = pModel.idToPortModel( portId );
            int sensorStyle = DataModel.sensorStyleStrToStyle( portMA.sensorStyleStr );
            if ( sensorStyle == 22 || sensorStyle == 23 ) {
                afPM = true;
            }
        }
        boolean bfPM = false;
        if ( controlB.controlTypeStyle == VPProjectControlModel.ENUM_VPP_CONTROL_TYPE_READ ) {
            int portId = GlobalTools.objectToInt( controlB.parametersMap.get( "portId" ) );
            VPProjectPortModel portMB = pModel.idToPortModel( portId );
            int sensorStyle = DataModel.sensorStyleStrToStyle( portMB.sensorStyleStr );
            if ( sensorStyle == 22 || sensorStyle == 23 ) {
                bfPM = true;
            }
        }
        return afPM != bfPM;
    }
    //endregion



    //region 检测执行控件是否正确
    // 检测执行控件是否正确
    private boolean checkPerformControl( VPProjectControlModel   performControl ) {
        VPProjectModel pModel = this.pModel;
        // 获取需要执行端口
        int portId = GlobalTools.objectToInt( performControl.parametersMap.get( "portId" ) );
        VPProjectPortModel portModel = pModel.idToPortModel( portId );
        // An unknown port id is reported against the control, with the same message as an untyped
        // operand.
        if ( portModel == null ) {
            GlobalMsgView.showErrorMsg( context , "vp_var_1" );
            if ( delegate != null ) {
                delegate.compileProgramErrorControl( performControl );
            }
            return false;
        }

        int sensorStyle = DataModel.sensorStyleStrToStyle( portModel.sensorStyleStr );
        String perfrom;
        switch ( sensorStyle ) {
            // Codes 21 and 26 limit the parameter text to 20 characters: 20 passes, 21 is
            // rejected, and an absent parameter passes.
            case 21 : {
                perfrom = (String) performControl.parametersMap.get( "parameter" );
                if ( perfrom != null && perfrom.length() > 20 ) {
                    GlobalMsgView.showErrorMsg( context , "vp_perform_2" );
                    if ( delegate != null ) {
                        delegate.compileProgramErrorControl( performControl );
                    }
                    return false;
                }
                break;
            }
            case 26 : {
                perfrom = (String) performControl.parametersMap.get( "parameter" );
                if ( perfrom != null && perfrom.length() > 20 ) {
                    GlobalMsgView.showErrorMsg( context , "vp_perform_3" );
                    if ( delegate != null ) {
                        delegate.compileProgramErrorControl( performControl );
                    }
                    return false;
                }
                break;
            }
            default :
                break;
        }
        return true;
    }
    //endregion



    //region 错误协议

    public interface VPServiceDelegate {
        /**
         * Error callbacks: each failing check shows its message first, then calls at most one of
         * these to point at the offending control, a port of a control or a connecting line; with
         * no delegate only the message appears.
         */
        void compileProgramErrorControl(VPProjectControlModel controlM);
        void compileProgramErrorXpxs  (VPProjectControlModel controlM, VPProjectXPXSModel    xpxsM);
        void compileProgramErrorLine  (VPProjectLineModel    lineM);
    }

    //endregion

}
