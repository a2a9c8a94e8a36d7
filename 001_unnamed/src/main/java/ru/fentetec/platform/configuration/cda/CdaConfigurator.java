/*
 * Converts the CDA configuration XML to and from a tree of Cda, DatabaseUnits, DatabaseUnit and
 * Database objects. parseDoc walks cda-configuration, fills the three class names and the
 * database-units section, and keys units by alias and databases by type in maps. createXmlDocument
 * serializes such a tree and puts an explanatory comment before each element. createDefaultXml
 * writes a fixed one-unit configuration, but only when the file is absent. Both writers build a
 * detached root element, attach it last and write the file in windows-1251.
 */
package ru.fentetec.platform.configuration.cda;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.fentetec.platform.configuration.cda.type.Cda;
import ru.fentetec.platform.configuration.cda.type.Database;
import ru.fentetec.platform.configuration.cda.type.DatabaseUnit;
import ru.fentetec.platform.configuration.cda.type.DatabaseUnits;
import ru.fentetec.platform.configuration.utils.FileDoc;

public class CdaConfigurator 
{
    public CdaConfigurator()
    {}
    
    /**
     * Builds the object tree by matching direct children by name at each level; unknown elements,
     * text nodes and comments are skipped.
     */
    public Cda parseDoc(String path)
    {
        // A null path is rejected with an unchecked exception before any parsing.
        if (path == null )
            throw new RuntimeException("Is incorrect the correct path to the file!");
        
        Document doc = FileDoc.getParseDoc(path, true);
        Cda cdaConfiguration  = new Cda();
        
        // The document must contain a cda-configuration element, and only the first such element
        // is read.
        NodeList confList = doc.getElementsByTagName("cda-configuration").item(0).getChildNodes();
        
        for (int i = 0; i < confList.getLength(); i++)
        {   
            Node currConf  = confList.item(i);
            String nameCurrConf = currConf.getNodeName();
            
            // A repeated class element overwrites the value set by an earlier one.
            if      ("transaction-manager-lookup-class".equals(currConf.getNodeName()))
                     cdaConfiguration.setTransaction_manager_lookup_class ( currConf.getTextContent());
            else if ("data-source-lookup-class".equals(currConf.getNodeName()))
                     cdaConfiguration.setData_source_lookup_class ( currConf.getTextContent());
            else if ("connection-factory-class".equals(currConf.getNodeName()))
                     cdaConfiguration.setConnection_factory_class ( currConf.getTextContent());
            else if ("database-units".equals(currConf.getNodeName()))
                 {
                    // The DatabaseUnits object is attached before it is filled, so a second
                    // database-units element replaces the first as a whole.
                    DatabaseUnits databaseUnits =  new DatabaseUnits ();
                    cdaConfiguration.setDatabaseUnits( databaseUnits );
                    // The first attribute is read whatever its name, so database-units must carry
                    // exactly one attribute, defaultDatabaseType.
                    databaseUnits.setDefaultDatabaseType ( currConf.getAttributes().item(0).getTextContent());
                    
                    NodeList databaseUnitList  = currConf.getChildNodes();
                    for (int j = 0; j < databaseUnitList.getLength(); j++)
                    {
                        Node currDatabaseUnit  =   databaseUnitList.item(j);
                        // A null item gets an empty name, which then matches nothing.
                        String nameCurrDatabaseUnit = (currDatabaseUnit ==null)? "":currDatabaseUnit.getNodeName();
                        if ("database-unit".equals(nameCurrDatabaseUnit) )
                    {
                        DatabaseUnit currDatabaseUnitConf =  new DatabaseUnit();
                        // The alias likewise comes from the first attribute of database-unit.
                        currDatabaseUnitConf.setAlias ( currDatabaseUnit.getAttributes().item(0).getTextContent());
                        NodeList databaseList  = currDatabaseUnit.getChildNodes();
                        // Registered before its databases are parsed; the map holds the same
                        // object, so later additions show through, and a duplicate alias replaces
                        // the earlier unit.
                        databaseUnits.getDatabaseUnits().put(currDatabaseUnitConf.getAlias(), currDatabaseUnitConf);
                	
                    for (int k = 0; k < databaseList.getLength(); k++)
                    {
                        Node currDatabase  = databaseList.item(k);
                        String nameCurrDatabase  = currDatabase.getNodeName();
                        if ("database".equals(nameCurrDatabase) )
                    {
                        Database database = new Database();
                        // The type comes from the first attribute of database.
                        database.setType ( currDatabase.getAttributes().item(0).getTextContent());
                        NodeList dataSourceList  = currDatabase.getChildNodes();
                        // Keyed by type within the unit; when two databases share a type, only the
                        // last is kept.
                        currDatabaseUnitConf.getDatabases().put(database.getType(), database);
                        
                    for (int l = 0; l < dataSourceList.getLength(); l++)
                    {
                        Node currDataSource  = dataSourceList.item(l);
                        String nameCurrDataSourceList = currDataSource.getNodeName();
                        // Example: <data-source-srv a="1">main</data-source-srv> sets the srv name
                        // to main and the srv tag map to {a=1}; the name includes any nested text.
                        if ("data-source-srv".equals(nameCurrDataSourceList))
                            {
                                  database.setData_source_srv( currDataSource.getTextContent() );
                        
                                  NamedNodeMap attrList = currDataSource.getAttributes();
                                 for (int m = 0; m < attrList.getLength(); m++)
                                 {
                                   Node currAttr =   attrList.item(m);
                                    database.getData_source_srv_tag().put( currAttr.getNodeName(), currAttr.getTextContent());
                                 }
                              
                                  }
                        else
                        if ("data-source-adm".equals(nameCurrDataSourceList))
                            {
                                  // Handled the same way as data-source-srv, filling the adm name
                                  // and the adm tag map.
                                  database.setData_source_adm( currDataSource.getTextContent() );
                        
                                  NamedNodeMap attrList = currDataSource.getAttributes();
                                 for (int m = 0; m < attrList.getLength(); m++)
                                 {
                                   Node currAttr =   attrList.item(m);
                                    database.getData_source_adm_tag().put( currAttr.getNodeName(), currAttr.getTextContent());
                                 }
                              
                                  }
                    	             
                    }
                	             
                    }
                       }
                	             
                    }
                    }
                	             
                 }
            }
        // Sections that are absent from the file leave the matching fields untouched by this
        // method.
        return cdaConfiguration;
    }
    
    /**
     * Serializes the given tree; cda and its DatabaseUnits must be non-null. Units and databases
     * are written in HashMap iteration order, not in the order they were parsed.
     */
    public void createXmlDocument(String path, Cda cda)
    {
        Document doc = FileDoc.getBlankDoc();
        
        doc.setXmlVersion("1.0");	
				Element root = doc.createElement ("cda-configuration" );
				
				Element tr_mn = doc.createElement( "transaction-manager-lookup-class" );
				tr_mn.setTextContent ( cda.getTransaction_manager_lookup_class() );
					// Each comment node is appended just before the element it describes.
					root.appendChild(doc.createComment(Cda.transaction_manager_lookup_class_COMMENT));		
				root.appendChild( tr_mn );
				
				Element ds_look = doc.createElement  ( "data-source-lookup-class" );
				ds_look.setTextContent ( cda.getData_source_lookup_class() );
					root.appendChild(doc.createComment(Cda.data_source_lookup_class_COMMENT));		
				root.appendChild(ds_look );
				
						Element conn_fac = doc.createElement ( "connection-factory-class" );
						conn_fac.setTextContent ( cda.getConnection_factory_class() );	
							root.appendChild(doc.createComment(Cda.connection_factory_class_COMMENT));		
						root.appendChild( conn_fac );

							// Its defaultDatabaseType becomes the attribute of the same name on
							// database-units.
							DatabaseUnits DAs = cda.getDatabaseUnits();
							Element databaseUnits  = doc.createElement  ("database-units");
							databaseUnits.setAttribute("defaultDatabaseType", DAs.getDefaultDatabaseType());
							root.appendChild(doc.createComment(Cda.database_units_COMMENT));
							root.appendChild( databaseUnits );
							
								databaseUnits.appendChild(doc.createComment(Cda.database_unit_COMMENT));
								HashMap<String,DatabaseUnit> daMap = DAs.getDatabaseUnits();		
								for (Iterator<Map.Entry<String, DatabaseUnit>> it = daMap.entrySet().iterator(); it.hasNext();)
								  {
									Map.Entry<String, DatabaseUnit> daEntry = it.next();
						
									Element databaseUnit = doc.createElement  ("database-unit");
									DatabaseUnit DA = daEntry.getValue();
									databaseUnit.setAttribute("alias", DA.getAlias() );	
									// The database comment goes inside the unit element, ahead of
									// its databases.
									databaseUnit.appendChild(doc.createComment(Cda.database_COMMENT));
									// The unit's own comment is placed in database-units, just
									// before the unit element.
									databaseUnits.appendChild(doc.createComment(DA.getComment()));
									databaseUnits.appendChild( databaseUnit );
								
										HashMap<String, Database> dbMap  = DA.getDatabases();
										for (Iterator<Map.Entry<String, Database>> iter = dbMap.entrySet().iterator(); iter.hasNext();) 
										  {
											Map.Entry<String, Database> dbEntry = iter.next();
					
											Element database = doc.createElement ( "database" );
											Database DB = dbEntry.getValue();
											database.setAttribute( "type", DB.getType() );
											
											databaseUnit.appendChild( database );
											
											// Extra comments are added only for the unit aliased
											// MAIN_IBSO, and only for its main and standby
											// databases.
											if ("MAIN_IBSO".equals(DA.getAlias())  )
											{
											    if ("main".equals(DB.getType()))
													database.appendChild(doc.createComment(Database.data_source_COMMENT));
												if ("standby".equals(DB.getType()))
													database.appendChild(doc.createComment(Database.standby_ADM));
											}
											
											HashMap<String,String> dsMapSRV = DB.getData_source_srv_tag();
												Element datasourceSRV = doc.createElement("data-source-srv");
												// Two comments precede each data-source-srv element;
												// its text is the srv name, and its attributes are
												// copied from the srv tag map.
												database.appendChild(doc.createComment(Cda.datasourceSRV_COMMENT));	
												database.appendChild(doc.createComment(Cda.datasourceSRV_attr_COMMENT));	
												datasourceSRV.setTextContent(DB.getData_source_srv() );
												for (Iterator<Map.Entry<String, String>> iterDSsrv = dsMapSRV.entrySet().iterator(); iterDSsrv.hasNext();)
												{
													Map.Entry<String, String> srvEntry = iterDSsrv.next();
													datasourceSRV.setAttribute(srvEntry.getKey(), srvEntry.getValue() );
												}
												database.appendChild( datasourceSRV );
													
											HashMap<String,String> dsMapADM = DB.getData_source_adm_tag();
													Element datasourceADM = doc.createElement("data-source-adm");
													// Same layout for data-source-adm, using the adm
													// name and the adm tag map.
													database.appendChild(doc.createComment(Cda.datasourceADM_COMMENT));	
													database.appendChild(doc.createComment(Cda.datasourceADM_attr_COMMENT));	
													datasourceADM.setTextContent(DB.getData_source_adm());
													for (Iterator<Map.Entry<String, String>> iterDSadm = dsMapADM.entrySet().iterator(); iterDSadm.hasNext();)
													{
														Map.Entry<String, String> admEntry = iterDSadm.next();
														datasourceADM.setAttribute(admEntry.getKey(), admEntry.getValue() );
													}
													database.appendChild( datasourceADM );
										  }
								  }
            
            // The root is attached only after the whole tree under it is built.
            doc.appendChild(root);
            
            // Write errors are rethrown unchecked, so the caller is told that the file was not
            // written.
            try {
					// Written in windows-1251, the same encoding createDefaultXml uses.
					FileDoc.writeToFile(doc , path, "windows-1251");
				} catch (Exception e) {
					throw new RuntimeException("Cannot write the file " + path, e);
				}
            
    } 
    
    /**
     * Writes a default configuration only when no file exists at path, so an existing, possibly
     * edited file is left untouched; the caller is not told which case happened.
     */
    public void createDefaultXml(String path)
    {
       if (new File(path).exists())
    	   return;
       
        Document doc = FileDoc.getBlankDoc();
        
        doc.setXmlVersion("1.0");	
				Element root = doc.createElement ("cda-configuration" );
				
				Element tr_mn = doc.createElement( "transaction-manager-lookup-class" );
				tr_mn.setTextContent ( "ru.fentetec.platform.core.dao.datasource.impl.XATransactionManagerLookup" );
					root.appendChild(doc.createComment(Cda.transaction_manager_lookup_class_COMMENT));		
				root.appendChild( tr_mn );
				
				Element ds_look = doc.createElement  ( "data-source-lookup-class" );
				ds_look.setTextContent ( "ru.fentetec.platform.core.dao.datasource.impl.UCPDataSourceLookup" );
					root.appendChild(doc.createComment(Cda.data_source_lookup_class_COMMENT));		
				root.appendChild(ds_look );
				
						Element conn_fac = doc.createElement ( "connection-factory-class" );
						conn_fac.setTextContent ( "ru.fentetec.platform.core.container.connection.ConnectionFactory" );	
							root.appendChild(doc.createComment(Cda.connection_factory_class_COMMENT));		
						root.appendChild( conn_fac );

						Element databaseUnits  = doc.createElement  ("database-units");
						// The default type main matches the type of the single database written
						// below.
						databaseUnits.setAttribute("defaultDatabaseType", "main" );
						root.appendChild(doc.createComment(Cda.database_units_COMMENT));
						root.appendChild( databaseUnits );
			
							databaseUnits.appendChild(doc.createComment(Cda.database_unit_COMMENT));
							
							// A single unit with alias IBSO is written, holding one main database
							// whose data sources are named main and adm; unlike createXmlDocument,
							// no comments are added after the general unit comment.
							Element databaseUnit = doc.createElement  ("database-unit");
							databaseUnit.setAttribute("alias", "IBSO" );
							databaseUnits.appendChild( databaseUnit );
							
									Element database = doc.createElement ( "database" );
									database.setAttribute( "type", "main" );
									databaseUnit.appendChild( database );
		
											// Neither data source element carries attributes in
											// the default file.
											Element dataSourceSrv = doc.createElement("data-source-srv");
											dataSourceSrv.setTextContent("main");
											database.appendChild(dataSourceSrv);
														
											Element dataSourceAdm = doc.createElement("data-source-adm");
											dataSourceAdm.setTextContent("adm");
											database.appendChild(dataSourceAdm);
														
												
						doc.appendChild(root);
                
                // Errors are rethrown unchecked, so a failed write does not return normally.
                try {
							FileDoc.writeToFile(doc , path, "windows-1251");
					} catch (Exception e) {
							throw new RuntimeException("Cannot write the file " + path, e);
					}
                
		}
    
    
   }
