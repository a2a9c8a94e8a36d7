/*
 * Parses gemspec YAML into plain Java values with SnakeYAML, using a resolver that types plain
 * scalars only as booleans or nulls and a safe constructor extended for Ruby tags. Parse errors
 * and a document whose top level is not a mapping are both reported as IOException.
 */
package org.sonatype.nexus.repository.rubygems.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.AbstractConstruct;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;
import org.yaml.snakeyaml.resolver.Resolver;

/**
 * Reads the YAML gemspec of a .gem into maps, lists, strings, booleans and nulls. Ruby object tags
 * ("!ruby/...") give plain maps, lists and strings; dates and numbers stay text.
 */
public class YamlParser
{
  @SuppressWarnings("unchecked")
  public Map<String, Object> load(final InputStream inputStream) throws IOException {
    // A new Yaml is built on each call from these options.
    LoaderOptions options = new LoaderOptions();
    DumperOptions dumperOptions = new DumperOptions();
    Yaml yaml = new Yaml(new RubyConstructor(options), new Representer(dumperOptions), dumperOptions, options,
        new TextResolver());
    Object result;
    try {
      result = yaml.load(inputStream);
    }
    catch (YAMLException e) {
      // The SnakeYAML error is kept as the cause.
      throw new IOException("Invalid gemspec YAML: " + e.getMessage(), e);
    }
    // This also rejects an empty document, which loads as null.
    if (!(result instanceof Map)) {
      throw new IOException("Gemspec YAML is not a mapping");
    }
    return (Map<String, Object>) result;
  }

  /**
   * Resolves only nulls and booleans; every other plain scalar is a string.
   */
  private static class TextResolver
      extends Resolver
  {
    @Override
    protected void addImplicitResolvers() {
      // With no int, float or timestamp resolvers, values such as 1.0 or a date stay strings.
      addImplicitResolver(Tag.BOOL, BOOL, "yYnNtTfFoO");
      addImplicitResolver(Tag.NULL, NULL, "~nN\0");
      // An empty plain value resolves to null.
      addImplicitResolver(Tag.NULL, EMPTY, null);
    }
  }

  private static class RubyConstructor
      extends SafeConstructor
  {
    RubyConstructor(final LoaderOptions options) {
      super(options);
      // A multi-constructor keyed by the !ruby/ prefix handles every tag that starts with it, such
      // as !ruby/object:Gem::Specification, by building the node as an untagged map, list or
      // string.
      yamlMultiConstructors.put("!ruby/", new AbstractConstruct()
      {
        @Override
        public Object construct(final Node node) {
          if (node instanceof MappingNode) {
            return constructMapping((MappingNode) node);
          }
          if (node instanceof SequenceNode) {
            return constructSequence((SequenceNode) node);
          }
          return constructScalar((ScalarNode) node);
        }
      });
    }
  }
}
