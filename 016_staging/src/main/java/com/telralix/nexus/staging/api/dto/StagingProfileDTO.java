package com.telralix.nexus.staging.api.dto;

import com.google.common.collect.Maps;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Both XStream and JAXB read and write the fields directly, so the field names are the element
 * names in the XML form. Renaming a field changes the wire format. Setters are not called while
 * unmarshalling, so their null checks do not apply to parsed documents.
 */
@XStreamAlias("stagingProfile")
@XmlType(name = "stagingProfile")
@XmlAccessorType(XmlAccessType.FIELD)
public class StagingProfileDTO
{
    private String resourceURI;

    private String id;

    private String name;

    private String repositoryTemplateId;

    private String repositoryType;

    private String repositoryTargetId;

    /**
     * Still serialized because it is not transient, so old documents carrying this flag still map
     * onto the field.
     */
    @Deprecated
    private boolean inProgress;

    /**
     * Defaults to 0 when never set.
     */
    private int order;

    /**
     * This is the path to deploy into.
     */
    private String deployURI;

    /**
     * Initialized empty so the add methods work on a new instance without calling a setter first.
     */
    private List<String> targetGroups = new ArrayList<String>();

    private List<String> finishNotifyRoles = new ArrayList<String>();

    private List<String> promotionNotifyRoles = new ArrayList<String>();

    private List<String> dropNotifyRoles = new ArrayList<String>();

    private String finishNotifyEmails;

    private String promotionNotifyEmails;

    private String dropNotifyEmails;

    private List<String> closeRuleSets = new ArrayList<String>();

    private List<String> promoteRuleSets = new ArrayList<String>();

    private String promotionTargetRepository;

    private String mode;

    /**
     * The creator is notified of finish, promotion and drop unless one of these flags is cleared.
     */
    private boolean finishNotifyCreator = true;

    private boolean promotionNotifyCreator = true;

    private boolean dropNotifyCreator = true;

    private boolean autoStagingDisabled = false;

    /**
     * New profiles have searchable repositories by default, while auto staging stays enabled.
     */
    private boolean repositoriesSearchable = true;

    /**
     * LinkedHashMap keeps properties in insertion order, so they serialize in the order they were
     * added.
     */
    private Map<String, String> properties = new LinkedHashMap<String, String>();

    /**
     * Transient keeps these lists out of both the XStream and the JAXB form. No accessor here
     * reads or writes them.
     */
    @Deprecated
    private transient List<String> stagingRepositoryIds = new ArrayList<String>();

    @Deprecated
    private transient List<String> stagedRepositoryIds = new ArrayList<String>();

    public String getResourceURI()
    {
        return resourceURI;
    }

    public void setResourceURI(String resourceURI)
    {
        this.resourceURI = resourceURI;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getRepositoryTemplateId()
    {
        return repositoryTemplateId;
    }

    public void setRepositoryTemplateId(String repositoryTemplateId)
    {
        this.repositoryTemplateId = repositoryTemplateId;
    }

    /**
     * The identifier for a repository type, i.e. "maven2".
     *
     * @return the repository type.
     */
    public String getRepositoryType()
    {
        return repositoryType;
    }

    public void setRepositoryType(String repositoryType)
    {
        this.repositoryType = repositoryType;
    }

    /**
     * @return the list of ContentGroup to use for the staging repositories.
     */
    public List<String> getTargetGroups()
    {
        // Returns the live list, so changes made through it change this profile.
        return targetGroups;
    }

    public void setTargetGroups(final List<String> targetGroups)
    {
        // A null argument is ignored and the current list is kept. This keeps the field non-null
        // for the add method.
        if (targetGroups != null)
        {
            // The caller's list is stored as is, not copied, so later changes by the caller show
            // up here.
            this.targetGroups = targetGroups;
        }
    }

    public void addTargetGroup(final String targetGroup)
    {
        this.targetGroups.add(targetGroup);
    }

    /**
     * @return the list of Roles that will be notified when staging for a profile is "finished".
     */
    public List<String> getFinishNotifyRoles()
    {
        return finishNotifyRoles;
    }

    public void setFinishNotifyRoles(final List<String> finishNotifyRoles)
    {
        if (finishNotifyRoles != null)
        {
            this.finishNotifyRoles = finishNotifyRoles;
        }
    }

    public void addFinishNotifyRole(String finishNotifyRole)
    {
        this.finishNotifyRoles.add(finishNotifyRole);
    }

    /**
     * @return the list of Roles that will be notified when a staging repository is "promoted" to the release repository.
     */
    public List<String> getPromotionNotifyRoles()
    {
        return promotionNotifyRoles;
    }

    public void setPromotionNotifyRoles(final List<String> promotionNotifyRoles)
    {
        if (promotionNotifyRoles != null)
        {
            this.promotionNotifyRoles = promotionNotifyRoles;
        }
    }

    public void addPromotionNotifyRole(String promotionNotifyRole)
    {
        this.promotionNotifyRoles.add(promotionNotifyRole);
    }

    /**
     * @return the list of Roles that will be notified when a staging repository is "dropped".
     */
    public List<String> getDropNotifyRoles()
    {
        return dropNotifyRoles;
    }

    public void setDropNotifyRoles(final List<String> dropNotifyRoles)
    {
        if (dropNotifyRoles != null)
        {
            this.dropNotifyRoles = dropNotifyRoles;
        }
    }

    public void addDropNotifyRole(String dropNotifyRole)
    {
        this.dropNotifyRoles.add(dropNotifyRole);
    }

    /**
     * @return the id of the Repository Target restricting the artifacts to publish to this.
     */
    public String getRepositoryTargetId()
    {
        return repositoryTargetId;
    }

    public void setRepositoryTargetId(String repositoryTargetId)
    {
        this.repositoryTargetId = repositoryTargetId;
    }

    @Deprecated
    public boolean isInProgress()
    {
        return inProgress;
    }

    /**
     * Flag the profile as "in staging".
     */
    @Deprecated
    public void setInProgress(boolean inProgress)
    {
        this.inProgress = inProgress;
    }

    /**
     * Used to sort the profiles for determine which one to use when several match by path prefix to a same directory.
     */
    public int getOrder()
    {
        return order;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    public String getDeployURI()
    {
        return deployURI;
    }

    public void setDeployURI(String deployURI)
    {
        this.deployURI = deployURI;
    }

    /**
     * A list of users to send email to when staging has been "finished".
     */
    public String getFinishNotifyEmails()
    {
        return finishNotifyEmails;
    }

    public void setFinishNotifyEmails(String finishNotifyEmails)
    {
        this.finishNotifyEmails = finishNotifyEmails;
    }

    /**
     * A list of users to send email to when a staging profile has been "promoted" to the release repository.
     */
    public String getPromotionNotifyEmails()
    {
        return promotionNotifyEmails;
    }

    public void setPromotionNotifyEmails(String promotionNotifyEmails)
    {
        this.promotionNotifyEmails = promotionNotifyEmails;
    }

    /**
     * A list of users to send email to when a staging profile has been "dropped".
     */
    public String getDropNotifyEmails()
    {
        return dropNotifyEmails;
    }

    public void setDropNotifyEmails(String dropNotifyEmails)
    {
        this.dropNotifyEmails = dropNotifyEmails;
    }

    /**
     * The rule sets which must be satisfied in order to prevent closing the repository in case of failure.
     */
    public List<String> getCloseRuleSets()
    {
        return closeRuleSets;
    }

    public void setCloseRuleSets(final List<String> closeRuleSets)
    {
        if (closeRuleSets != null)
        {
            this.closeRuleSets = closeRuleSets;
        }
    }

    public List<String> getPromoteRuleSets()
    {
        return promoteRuleSets;
    }

    public void setPromoteRuleSets(final List<String> promoteRuleSets)
    {
        if (promoteRuleSets != null)
        {
            this.promoteRuleSets = promoteRuleSets;
        }
    }

    public void addCloseRuleSet(String ruleSet)
    {
        this.closeRuleSets.add(ruleSet);
    }

    public void addPromoteRuleSet(String ruleSet)
    {
        this.promoteRuleSets.add(ruleSet);
    }

    public String getPromotionTargetRepository()
    {
        return promotionTargetRepository;
    }

    public void setPromotionTargetRepository(String promotionTargetRepository)
    {
        this.promotionTargetRepository = promotionTargetRepository;
    }

    public String getMode()
    {
        return mode;
    }

    public void setMode(final String mode)
    {
        this.mode = mode;
    }

    public boolean isFinishNotifyCreator()
    {
        return finishNotifyCreator;
    }

    public void setFinishNotifyCreator(final boolean finishNotifyCreator)
    {
        this.finishNotifyCreator = finishNotifyCreator;
    }

    public boolean isPromotionNotifyCreator()
    {
        return promotionNotifyCreator;
    }

    public void setPromotionNotifyCreator(final boolean promotionNotifyCreator)
    {
        this.promotionNotifyCreator = promotionNotifyCreator;
    }

    public boolean isDropNotifyCreator()
    {
        return dropNotifyCreator;
    }

    public void setDropNotifyCreator(final boolean dropNotifyCreator)
    {
        this.dropNotifyCreator = dropNotifyCreator;
    }

    public boolean isAutoStagingDisabled()
    {
        return autoStagingDisabled;
    }

    public void setAutoStagingDisabled(final boolean autoStagingDisabled)
    {
        this.autoStagingDisabled = autoStagingDisabled;
    }

    public boolean isRepositoriesSearchable()
    {
        return repositoriesSearchable;
    }

    public void setRepositoriesSearchable(final boolean repositoriesSearchable)
    {
        this.repositoriesSearchable = repositoriesSearchable;
    }

    /**
     * Lazily creates the map if it was set to null.
     */
    public Map<String, String> getProperties()
    {
        // Unlike the list setters, setProperties accepts null. This check recreates an empty map
        // so callers never see null.
        if (this.properties == null)
        {
            this.properties = Maps.newLinkedHashMap();
        }
        return properties;
    }

    public void setProperties(final Map<String, String> properties)
    {
        // Null is accepted here. The next getProperties or addProperty call replaces it with a new
        // empty map.
        this.properties = properties;
    }

    public void addProperty(final String key, final String value)
    {
        // Goes through the getter so a null map is recreated before the put. An existing key is
        // overwritten.
        getProperties().put(key, value);
    }
}
